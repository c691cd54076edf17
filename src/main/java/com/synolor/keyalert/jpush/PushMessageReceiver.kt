/*
 * Builds one local intent per handled push action in a single when expression, then sends it from
 * one final line. Any action it does not handle returns early, and so does the direct-start case,
 * so neither sends a broadcast. For an opened notification, the branch reads
 * Constants.isMainForeground at that moment, so that flag decides whether MainActivity is started
 * or gets a broadcast.
 */
package com.synolor.keyalert.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.synolor.keyalert.ui.activity.MainActivity
import com.synolor.keyalert.util.Constants

/**
 * Takes the push SDK's broadcasts (declared in the manifest) and hands them to MainActivity as its
 * local broadcasts. An opened notification starts MainActivity when it is not in front.
 */
class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        val local = when (intent.action) {
            // The regId extra is null when the broadcast has no extras or lacks the registration
            // id.
            JPushInterface.ACTION_REGISTRATION_ID -> Intent(MainActivity.UPDATE_REG_ID_ACTION)
                .putExtra("regId", bundle?.getString(JPushInterface.EXTRA_REGISTRATION_ID))
            JPushInterface.ACTION_MESSAGE_RECEIVED -> Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, bundle?.getString(JPushInterface.EXTRA_MESSAGE))
                .putExtra(MainActivity.KEY_EXTRAS, bundle?.getString(JPushInterface.EXTRA_EXTRA))
            // A plain notification carries no extras to MainActivity; the intent only tells it to
            // refresh.
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> Intent(MainActivity.REFRESH_MSGBOX_ACTION)
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity. CLEAR_TOP reuses a MainActivity already in the task and drops what is
                // above it. All push extras go along with it.
                if (!Constants.isMainForeground) {
                    val start = Intent(context, MainActivity::class.java)
                    bundle?.let { start.putExtras(it) }
                    start.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(start)
                    return
                }
                // While MainActivity is in front, the same push extras travel in the local
                // broadcast instead.
                Intent(MainActivity.TO_ALERT_DETAIL_ACTION).also { local -> bundle?.let { local.putExtras(it) } }
            }
            else -> return
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(local)
    }
}
