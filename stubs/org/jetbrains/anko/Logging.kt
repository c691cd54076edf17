// Stand-in for the logging part of Anko (org.jetbrains.anko), which no registry serves: only the
// members the app calls, written from its callers.
package org.jetbrains.anko

import android.util.Log

/** A class that logs under its own tag; Android tags hold at most 23 characters. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.ifEmpty { "AnkoLogger" }.take(23)
}

/** Logs the message at ERROR level; the lambda runs only when that level is logged. */
inline fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        Log.e(loggerTag, message()?.toString() ?: "null")
    }
}
