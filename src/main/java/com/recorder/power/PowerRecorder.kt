/*
 * One shared instance, created with the companion, holds hours, which stays 0 until something
 * writes it.
 */
package com.recorder.power

/** Holds the last charging-time estimate, in hours, for the charging screen. */
class PowerRecorder {
    var hours = 0f

    companion object {
        private val instance = PowerRecorder()

        fun getInstance(): PowerRecorder = instance
    }
}
