/*
 * Wraps one private SharedPreferences file as typed properties for user, session-token and push
 * data. The handle is opened in the constructor, and every accessor dereferences it. Each setter
 * writes its key synchronously through commit. Getters fall back to an empty string, zero or false
 * when a key is absent. Logout wipes the file but keeps the push id.
 */
package com.synolor.keyalert.util

import android.content.Context
import android.content.SharedPreferences

class User(ctx: Context) {
    /**
     * The lazy delegate only defers returning the constructor argument, and the context is still
     * held for the object's whole life.
     */
    private val context by lazy{ ctx }
    private var sp: SharedPreferences? = null
    init{
        initsp()
    }

    private fun put(key: String, value: String){
        // commit blocks the calling thread until the file is written, and its boolean result is
        // discarded.
        sp!!.edit().putString(key,value).commit()
    }

    private fun put(key: String, value: Long){
        sp!!.edit().putLong(key,value).commit()
    }

    private fun put(key: String, value: Boolean){
        sp!!.edit().putBoolean(key,value).commit()
    }

    private fun getString(key:String):String{
        // A key that was never stored reads as an empty string, which isUserLoggedIn depends on.
        return sp!!.getString(key,"")+""
    }

    private fun getLong(key:String):Long{
        return sp!!.getLong(key,0)
    }

    private fun getBoolean(key:String,defaultVal:Boolean):Boolean{
        return sp!!.getBoolean(key,defaultVal)
    }

    var userId:String
        get() = getString("user_id")
        set(value) = put("user_id", value)

    var parentId:String
        get() = getString("parent_id")
        set(value) = put("parent_id", value)

    var userType:String
        get() = getString("user_type")
        set(value) = put("user_type", value)

    var userInfo:String
        get() = getString("user_info")
        set(value) = put("user_info", value)

    var isRemember:Boolean
        get() = getBoolean("user_remember", false)
        set(value) = put("user_remember", value)

    /**
     * Logged-in state depends only on a non-empty user id, and no token field is checked.
     */
    val isUserLoggedIn:Boolean
        get() = userId != ""

    var userName:String
        get() = getString("user_name")
        set(value) = put("user_name", value)

    var token:String
        get() = getString("token")
        set(value) = put("token", value)

    var tokenType:String
        get() = getString("token_type")
        set(value) = put("token_type", value)

    /**
     * tokenDue reads 0 until it has been set.
     */
    var tokenDue:Long
        get() = getLong("token_due")
        set(value) = put("token_due", value)

    var refreshToken:String
        get() = getString("refresh_token")
        set(value) = put("refresh_token", value)

    var userToken:String
        get() = getString("user_token")
        set(value) = put("user_token", value)

    var userLogin:String
        get() = getString("user_login")
        set(value) = put("user_login", value)

    var pushId:String
        get() = getString("push_id")
        set(value) = put("push_id", value)

    var testing:String
        get() = getString("testing")
        set(value) = put("testing", value)

    var isPushIdSubmitted:Boolean
        get() = getBoolean("push_id_submit", false)
        set(value) = put("push_id_submit", value)

    var isOtherDeviceLogin:Boolean
        get() = getBoolean("other_device_login", false)
        set(value) = put("other_device_login", value)

    private fun initsp(){
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
    }

    /**
     * Returns the raw preferences, which lets callers bypass the typed accessors.
     */
    fun getsp() = sp

    /**
     * The push id is read before the clear and written back afterwards. Every other key, including
     * isPushIdSubmitted, returns to its default.
     */
    fun logout(){
        val push_id = pushId
        sp!!.edit().clear().commit()
        pushId = push_id
    }
}
