package com.synolor.keyalert.model

/**登录信息响应数据*/
data class LoginData(var id:String?,var password: String?,var push_id: String?,var token: String?,var user_login: String?,
                     var user_name: String?)
