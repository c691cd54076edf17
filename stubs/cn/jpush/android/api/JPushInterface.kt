// Stand-in for the push SDK's JPushInterface (cn.jpush), a push service that cannot run here: only
// the members the app calls. It starts no service and talks to no server. The registration id is
// the one this device stored under "registration_id" in the "jpush" preferences, "" until then.
// The constants name the broadcasts that the app's push receiver takes from the push service.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    const val ACTION_REGISTRATION_ID = "cn.jpush.android.api.REGISTRATION_ID"
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.MESSAGE_RECEIVED"
    const val ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.NOTIFICATION_RECEIVED"
    const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.NOTIFICATION_OPENED"
    const val EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID"
    const val EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE"
    const val EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA"
    const val EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID"
    const val EXTRA_CONNECTION_CHANGE = "cn.jpush.android.api.EXTRA_CONNECTION_CHANGE"

    /** Starting, stopping and resuming the push service: there is no service here to start. */
    @JvmStatic
    fun init(context: Context) {}

    @JvmStatic
    fun stopPush(context: Context) {}

    @JvmStatic
    fun resumePush(context: Context) {}

    @JvmStatic
    fun getRegistrationID(context: Context): String =
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "") ?: ""
}
