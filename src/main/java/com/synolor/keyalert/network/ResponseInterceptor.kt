/*
 * Checks every reply that passes through the intercepted client. It reads the body text once and
 * saves any token into User. When rc is -100 it broadcasts MainActivity.LOGOUT_ACTION. It then
 * returns a copy of the response that carries the same text, so the caller can still parse it.
 */
package com.synolor.keyalert.network

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.synolor.keyalert.jpush.LocalBroadcastManager
import com.synolor.keyalert.model.TokenRes
import com.synolor.keyalert.ui.activity.MainActivity
import com.synolor.keyalert.util.User

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

// 拦截返回值，检查登陆失效等操作
class ResponseInterceptor(var context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        var body = response.body()
        // A reply with no body, or with no content type, passes through unread.
        if (body == null) return response

        var type = body.contentType()
        if (type == null) return response

        var responseBodyString = body.string()
        // Every reply, from any endpoint, is parsed as TokenRes; an empty body gives null.
        var res = Gson().fromJson(responseBodyString,TokenRes::class.java)

        val token = res?.token
        if (token != null) {
            val user = User(context)
            user.token = token
        }
        // 如果.rc = -100,系统退出
        if (res?.rc == -100) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MainActivity.LOGOUT_ACTION))
        }

        // body.string() used up the stream, so the saved text is wrapped again with its original
        // content type.
        return response.newBuilder()
                .body(ResponseBody.create(type, responseBodyString))
                .build()
    }
}
