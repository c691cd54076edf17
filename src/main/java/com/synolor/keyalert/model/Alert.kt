/*
 * Holds one alert's fields as nullable strings; Serializable lets Java serialization write it.
 */
package com.synolor.keyalert.model

import java.io.Serializable

data class Alert(
    var content: String?,
    var creation_time: String?,
    var id: String?,
    var pushed: String?,
    var title: String?,
    var uid: String?,
    var update_time: String?,
    var strip_content: String?
): Serializable {
}
