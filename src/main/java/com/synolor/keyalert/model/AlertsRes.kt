/*
 * Wraps an alert list, a message and rc, with defaults of an empty list and 0.
 */
package com.synolor.keyalert.model

import java.util.ArrayList

data class AlertsRes(
    var data: MutableList<Alert>? = ArrayList<Alert>(),
    var msg: String?,
    var rc: Int = 0
) {
}
