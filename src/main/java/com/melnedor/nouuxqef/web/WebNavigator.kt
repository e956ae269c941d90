/*
 * Starts WebActivity with the url and title as extras; openWithType also adds an int type extra, 0
 * by default. A null context throws at the !! before any activity starts.
 */
package com.melnedor.nouuxqef.web

import android.content.Context
import android.content.Intent

object WebNavigator {

    fun open(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.setClass(context!!, WebActivity::class.java)
        context.startActivity(intent)
    }

    fun openWithType(context: Context?, url: String?, title: String?, type: Int = 0) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        intent.setClass(context!!, WebActivity::class.java)
        context.startActivity(intent)
    }

}
