/*
 * Lets a fragment ask its host to show an alert, finish a login or log out.
 */
package com.synolor.keyalert.contract

import com.synolor.keyalert.model.Alert

/**接口通信
 */
interface IMainFragments {
    fun toAlertDetail(alert: Alert)
    fun toLoginSuccess()
    fun toLogout(content: String)

}
