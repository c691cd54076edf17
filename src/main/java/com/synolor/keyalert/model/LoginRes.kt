/*
 * Reply of the login call: the user's LoginData, a message and a result code rc.
 */
package com.synolor.keyalert.model

data class LoginRes(var data: LoginData?, var msg: String?, var rc: Int = 0)
