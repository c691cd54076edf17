/*
 * Rebuilds each outgoing request with a token header read from User at that moment, replacing any
 * token header already set, then passes it on.
 */
package com.synolor.keyalert.network

import android.content.Context
import com.synolor.keyalert.util.User
import okhttp3.Interceptor
import okhttp3.Response

// 每個請求帶上已保存的登入令牌
class RequestInterceptor(var context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("token", User(context).token)
                .build()
        return chain.proceed(request)
    }
}
