/*
 * Declares the server calls as Retrofit form-encoded POSTs, and each returns an RxJava Observable
 * of the Gson-parsed reply. Several methods share the api/alert-data endpoint and are told apart
 * by their action field. Each of those methods gives the action a default value, so callers pass
 * only their ids.
 */
package com.synolor.keyalert.network

import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.model.AppVersionRes
import com.synolor.keyalert.model.CudRes
import com.synolor.keyalert.model.LoginRes

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Desc: 接口service
 */
interface ApiService {

    /**
     * Action r_alert for the user uid. Status and ap (the page) default to 1, so callers get page
     * one unless they pass a page.
     */
    @FormUrlEncoded
    @POST("api/alert-data")
    fun getAlerts(@Field("action") action: String = "r_alert", @Field("status") status: Int = 1, @Field("ap") page: Int = 1,
                  @Field("uid") uid: String?): Observable<AlertsRes>

    /**
     * Sends the credentials together with the device push id. The reply's LoginData carries the
     * user fields and a token.
     */
    @FormUrlEncoded
    @POST("api/alert-login")
    fun login(@Field("login") login: String?, @Field("password") password: String?, @Field("push_id") pushId: String?):
            Observable<LoginRes>

    @FormUrlEncoded
    @POST("api/alert-logout")
    fun logout(@Field("uid") uid: String?, @Field("push_id") pushId: String?): Observable<CudRes>

    /**
     * Uses the same r_alert action as getAlerts, but sends a single id field instead of uid,
     * status and page.
     */
    @FormUrlEncoded
    @POST("api/alert-data")
    fun getAlertById(@Field("action") action: String = "r_alert", @Field("id") id: String?): Observable<AlertsRes>

    /**
     * Action u_push_id sends a new push id for the user uid.
     */
    @FormUrlEncoded
    @POST("api/alert-data")
    fun updatePushID(@Field("action") action: String = "u_push_id", @Field("uid") uid: String?,
                     @Field("push_id") pushId: String?): Observable<CudRes>

    /**
     * Action u_alert sends uid and msg_id, and the reply is only a message and an rc.
     */
    @FormUrlEncoded
    @POST("api/alert-data")
    fun openAlert(@Field("action") action: String = "u_alert", @Field("uid") uid: String?,
                  @Field(value = "msg_id") msg_id: String?): Observable<CudRes>

    /**
     * 获取当前版本
     */
    @FormUrlEncoded
    @POST("api/app-version")
    fun getAppVersion(@Field("type") type: String = "keyalert"): Observable<AppVersionRes>

}
