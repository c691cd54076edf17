/*
 * Holds the Android download and version strings, both nullable.
 */
package com.synolor.keyalert.model

data class Android(
    var download: String?,
    var version: String?
) {
}
