/*
 * Builds Retrofit services for the server at baseUrl. getService and getApiService use an OkHttp
 * client with a 15-second connect timeout and with request and response interceptors that need a
 * Context. getDefaultService uses Retrofit's own client and adds no converter or call adapter.
 * Callers compose applySchedules onto a service's Observable so the call runs off the main thread
 * and its result arrives on it. One shared instance comes from manager.
 */
package com.synolor.keyalert.network

import android.content.Context

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class Network {

    /**
     * Companion Object: 用了获取唯一单例
     */
    companion object {
        /**
         * Created on first access and reused after that. The default mode of lazy is synchronized,
         * so concurrent first calls get the same instance.
         */
        val manager: Network by lazy { Network() }
        //线上地址:
        const val defaultUrl: String = "https://alerts-api.example/"
        /**
         * The server in use: the keyalert.baseUrl system property when set (a server of one's
         * own, for trying and testing), else defaultUrl.
         */
        val baseUrl: String
            get() = System.getProperty("keyalert.baseUrl") ?: defaultUrl
    }


    /**
     * 初始化Retrofit
     */
    private fun getRetrofit(url: String = baseUrl,context: Context): Retrofit{
        // Each call builds a new Retrofit and a new OkHttpClient, so every service object has its
        // own client.
        return Retrofit.Builder()
                .baseUrl(url)
                .client(getOkHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * 初始化默认Retrofit
     */
    private fun getDefaultRetrofit(url: String = baseUrl): Retrofit{
        return Retrofit.Builder()
                .baseUrl(url)
                 //去除client默认使用系统默认
                .build()
    }


    /**
     * 获取自定义Service:带统一拦截器
     */
    fun<T> getService(context: Context,service: Class<T>): T{
        return getRetrofit(context = context).create(service)
    }

    /**
     * 获取默认Service:不带统一拦截器
     */
    fun<T> getDefaultService(service: Class<T>): T{
        return getDefaultRetrofit().create(service)
    }

    /**
     * 设置子线程工作
     */
    fun<T> applySchedules(): ObservableTransformer<T,T>{
        return ObservableTransformer {
                // subscribeOn puts the request on the io pool. observeOn delivers onNext and
                // onError on the Android main thread, where UI code can run.
                it.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 构建OkHttpClient
     */
    private fun getOkHttpClient(context: Context): OkHttpClient {
        // Application interceptors run in the order they were added on the way out and in reverse
        // order on the way back.
        val builder = OkHttpClient.Builder()
        //设置超时时间为15秒
        builder.connectTimeout(15, TimeUnit.SECONDS)
        //统一处理请求接口
        builder.addInterceptor(RequestInterceptor(context))
        //统一处理返回结果
        builder.addInterceptor(ResponseInterceptor(context))
        return builder.build()
    }


    fun getApiService(context: Context): ApiService {
        // Same as getService(context, ApiService::class.java).
        return getRetrofit(context = context).create<ApiService>(ApiService::class.java)
    }

}
