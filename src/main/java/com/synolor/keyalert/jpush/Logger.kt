package com.synolor.keyalert.jpush

import android.util.Log

/** Log calls of the push code. */
object Logger {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
