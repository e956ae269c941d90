/*
 * One shared instance, reached through getInstance, holds the list that the activity callbacks
 * feed.
 */
package com.common.util

import android.app.Activity

/** Keeps the open activities, newest last, so the app can close them all. */
class ActivityTracker private constructor() {

    private val activities = ArrayList<Activity>()

    fun trackResumed(activity: Activity) {
        // Removing first keeps each activity in the list once and moves a resumed one to the end.
        activities.remove(activity)
        activities.add(activity)
    }

    fun trackDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every tracked activity. */
    fun exitApp() {
        // Walks a copy, so changes to the list while activities finish cannot break the loop.
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityTracker()
        fun getInstance() = instance
    }
}
