/*
 * Start-up gate for activities: a map from activity class to a weak reference of the last instance
 * let through decides whether a new instance of that class may continue.
 */
package com.talvinor.android.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps at most one open instance of each activity class. ensureSingleInstance returns the
 * activity when it may go on, or null after finishing it because another instance is still open.
 */
object SingleInstanceActivity {
    private val open = HashMap<Class<*>, WeakReference<Activity>>()

    fun <T : Activity> ensureSingleInstance(activity: T): T? {
        val other = open[activity.javaClass]?.get()
        // The same instance passing again is let through.
        if (other != null && other !== activity && !other.isFinishing && !other.isDestroyed) {
            activity.finish()
            return null
        }
        open[activity.javaClass] = WeakReference(activity)
        return activity
    }
}
