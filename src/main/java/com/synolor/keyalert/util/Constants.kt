/*
 * Holds a mutable app-wide foreground flag and the server base URL.
 */
package com.synolor.keyalert.util

object Constants{
    var isMainForeground:Boolean = true
    const val DOMAIN = "http://app-server.example/"
}
