package com.synolor.keyalert.jpush

object PushUtil {
    /** True for null, empty or blank text. */
    fun isEmpty(s: String?): Boolean = s == null || s.trim().isEmpty()
}
