/*
 * Eagerly created process-wide singleton reached through getInstance; log writes each message at
 * info level under the tag CrashReporter.
 */
package unnamed

import android.util.Log

/**
 * Stand-in for the crash reporting service: breadcrumbs that would go with a crash report are
 * written to the log.
 */
class CrashReporter private constructor() {

    fun log(message: String) {
        Log.i("CrashReporter", message)
    }

    companion object {
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
