/*
 * Hosts the app's fragments and switches between the login screen and the home screen, depending
 * on whether a user is logged in. It also handles the push registration ID, the logout dialogs,
 * the app version check and local broadcasts from the push layer. initData registers the broadcast
 * receiver, starts push, reads the registration ID and asks the presenter for the app version. If
 * a user is logged in, it shows home and starts the 60 s ID-submission retry. The presenter
 * reports results through the on... and to... overrides, which read and update state through a
 * fresh User object each time. isDialogShow is shared by the version dialog and the logout dialog
 * so that only one of them is raised at a time.
 */
package com.synolor.keyalert.ui.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.jpush.android.api.JPushInterface

import com.synolor.keyalert.R
import com.synolor.keyalert.base.BaseActivity
import com.synolor.keyalert.base.BaseFragment
import com.synolor.keyalert.contract.IMainFragments
import com.synolor.keyalert.contract.MainActivityContract
import com.synolor.keyalert.contract.impl.MainActivityPresenterImpl
import com.synolor.keyalert.jpush.LocalBroadcastManager
import com.synolor.keyalert.jpush.Logger
import com.synolor.keyalert.jpush.PushUtil
import com.synolor.keyalert.model.Alert
import com.synolor.keyalert.model.AppVersionRes
import com.synolor.keyalert.model.CudRes
import com.synolor.keyalert.ui.fragment.AlertDetailFragment
import com.synolor.keyalert.ui.fragment.HomeFragment
import com.synolor.keyalert.ui.fragment.LoginFragment
import com.synolor.keyalert.util.Constants
import com.synolor.keyalert.util.Tool
import com.synolor.keyalert.util.User
import com.synolor.keyalert.widget.LoadingDialog
import com.synolor.keyalert.widget.MsgDialog

import org.jetbrains.anko.error
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts both as the fragment navigator called by fragments and as the presenter's view; every
 * network result comes back through the overrides below rather than through return values.
 */
class MainActivity : BaseActivity(), IMainFragments, MainActivityContract.IMainActivityView {
    companion object {
        /**
         * Actions handled by MessageReceiver; registerMessageReceiver adds each of these five to
         * one filter.
         */
        val MESSAGE_RECEIVED_ACTION = "com.synolor.keyalert.MESSAGE_RECEIVED_ACTION"
        val REFRESH_MSGBOX_ACTION = "com.synolor.keyalert.REFRESH_MSGBOX_ACTION"
        val LOGOUT_ACTION = "com.synolor.keyalert.LOGOUT_ACTION"
        val UPDATE_REG_ID_ACTION = "com.synolor.keyalert.UPDATE_REG_ID_ACTION"
        val TO_ALERT_DETAIL_ACTION = "com.synolor.keyalert.TO_ALERT_DETAIL_ACTION"
        /**
         * Extra names read from MESSAGE_RECEIVED_ACTION intents in MessageReceiver.
         */
        val KEY_MESSAGE = "message"
        val KEY_EXTRAS = "extras"
        val KEY_TITLE = "title"
    }

    /**
     * True only during the 1500 ms after a back press on the root entry; a second press within
     * that window finishes the activity.
     */
    private var isExit = false
    /**
     * Set while a dialog from onAppVerSuccess or logout is up and cleared by that dialog's
     * buttons; while it is true, any new dialog request is dropped rather than queued.
     */
    private var isDialogShow = false
    /**
     * Set by the first LOGOUT_ACTION so that repeated expired-token broadcasts raise one prompt;
     * only toLoginSuccess clears it.
     */
    private var isLoggingOut = false
    /**
     * Lazy, so the same receiver instance is registered in initData and unregistered in onDestroy.
     */
    private val mMessageReceiver: MessageReceiver by lazy { MessageReceiver() }
    internal val presenter: MainActivityPresenterImpl by lazy { MainActivityPresenterImpl(this, this) }
    /**
     * Shown by onLogout and dismissed by both onLogoutSuccess and onLogoutFailed, so each request
     * ends with it hidden.
     */
    private val logoutDialog: LoadingDialog by lazy { LoadingDialog.Builder(this).setMessage("正在登出...").create() }
    /**
     * Retries the push ID submission every 60 s while a user is logged in and the ID is not yet
     * marked submitted. Once either condition fails, no further message is queued and the loop
     * ends; onDestroy drops a queued retry.
     */
    private val regIdHandler by lazy{
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // What 0 is the only message used; regIdLoop and onDestroy remove it by the same
                // value.
                if(msg.what == 0){
                    val user = User(this@MainActivity)
                    if(user.isUserLoggedIn && !user.isPushIdSubmitted){
                        presenter.submitPushId(user.userId,user.pushId)
                        // The flag is read again on the next tick, 60 s later, so a successful
                        // submission stops the loop then rather than at once.
                        sendEmptyMessageDelayed(0,60000)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Called by the presenter when a logout request starts.
     */
    override fun onLogout() {
        logoutDialog.show()
    }

    /**
     * Clears the back stack and the stored login, then shows the login screen.
     */
    override fun onLogoutSuccess(t: CudRes) {
        logoutDialog.dismiss()
        toast("您已登出")
        hideToolBar()
        val fragmentManager = supportFragmentManager
        val backStackEntryCount = fragmentManager.backStackEntryCount
        // The range runs backStackEntryCount times and is empty for 0. Each popBackStack call only
        // queues one pop, so a count of 3 queues 3 pops.
        for (i in 0..backStackEntryCount - 1) {
            fragmentManager.popBackStack()
        }
        val user = User(this)
        user.logout()
        // Cleared so that the next initData does not raise the other-device prompt again.
        user.isOtherDeviceLogin = false
        replaceFragment(LoginFragment())
    }

    override fun onLogoutFailed(e: String) {
        logoutDialog.dismiss()
        toast("登出失敗")
    }

    //檢查版本更新
    override fun onAppVerSuccess(bean: AppVersionRes) {
        val newVersion = bean.android.version
        val nowVersion = getAppVersionName()
        // Only a result of 1 raises the dialog, and only when no other dialog is showing; any
        // other result does nothing.
        val re = Tool.compareVersion(newVersion,nowVersion)
        if(re == 1 && !isDialogShow){
            isDialogShow = true
            val dialog = MsgDialog(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitle("版本過低")
            dialog.setContent("當前版本v${nowVersion}低於最新版本v${newVersion}，請更新到最新版本。",Color.GRAY)
            // Both buttons finish the activity. The confirm button first opens the download link
            // when there is one; with a null link it only finishes.
            dialog.setPositive("確定",Color.BLACK,object : MsgDialog.setPositiveButton{
                override fun onClick(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    isDialogShow = false
                    val link = bean.android.download
                    if(link != null){
                        //開啟網頁
                        val uri = Uri.parse(link)
                        val intent = Intent(Intent.ACTION_VIEW,uri)
                        startActivity(intent)
                    }
                    finish()
                }
            })
            dialog.setNegative("取消",Color.GRAY,object : MsgDialog.setNegativeButton{
                override fun onClick(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    isDialogShow = false
                    finish()
                }
            })
        }
    }

    override fun onAppVerLoading() {

    }

    override fun onAppVerFailed(err: String) {

    }

    /**
     * Used by fragments that already hold the full Alert. The private overload below is used when
     * only an ID from push extras is known. Both show the back button because a detail screen is
     * added above home.
     */
    override fun toAlertDetail(alert: Alert) {
        showToolBarLeftBtn()
        addFragment(AlertDetailFragment.newInstance(alert))
    }

    private fun toAlertDetail(msgId: String){
        showToolBarLeftBtn()
        addFragment(AlertDetailFragment.newInstance(msgId))
    }

    private fun showToolBarLeftBtn(){
        val leftBtn = findViewById<ImageView>(R.id.toolBarLeft)
        leftBtn.visibility = View.VISIBLE
    }

    override fun onSubmitPushIdSuccess(t: CudRes) {
        // Only rc == 1 marks the ID as submitted. Any other rc leaves the flag as it was, so
        // regIdHandler keeps retrying.
        if(t.rc == 1){
            val user = User(this)
            user.isPushIdSubmitted = true
        }
    }

    override fun onSubmitPushIdFailed(e: String) {
        // Clearing the flag keeps the retry loop alive for its next 60 s tick.
        val user = User(this)
        user.isPushIdSubmitted = false
    }

    override fun onAlertOpenedSuccess(t: CudRes) {
    }

    override fun onAlertOpenedFailed(e: String) {
    }

    override fun toLoginSuccess() {
        // Lets a later expired-token broadcast raise a prompt again.
        isLoggingOut = false
        val fragmentManager = supportFragmentManager
        val backStackEntryCount = fragmentManager.backStackEntryCount
        for (i in 0..backStackEntryCount - 1) {
            fragmentManager.popBackStack()
        }
        val user = User(this)
        // Submits at once when an ID is waiting; an empty pushId means the push SDK has not
        // supplied one yet.
        if(user.isUserLoggedIn && !user.isPushIdSubmitted && user.pushId.length > 0){
            presenter.submitPushId(user.userId,user.pushId)
        }
        showToolBar()
        replaceFragment(HomeFragment())
        updateToolBarTitle()
        hideToolBarLeftBtn()
        // Starts the 60 s retry, replacing one already queued.
        regIdLoop()
    }

    override fun initData() {
        initImmersiveStatusBar()
        setSystemBarTheme(this,false)
        // The receiver is registered here, so an ID that arrives later through
        // UPDATE_REG_ID_ACTION is still stored.
        registerMessageReceiver()
        requestPermissions()
        initPush()
        // Must come after initPush because it reads from the push SDK.
        getRegistrationId()
        //檢查更新
        presenter.getAppVersion()
        val user = User(this)
        if (user.isUserLoggedIn){
            showToolBar()
            hideToolBarLeftBtn()
            replaceFragment(HomeFragment())
            updateToolBarTitle()
            // Only on the logged-in path: a notification tap that launched the activity opens the
            // matching alert detail.
            msgIntentHandle(intent)
            regIdLoop()
            // The flag is set by a logout push command and cleared only in onLogoutSuccess, so the
            // prompt returns on every launch until the user confirms it.
            if(user.isOtherDeviceLogin){
                toLogout("該賬號已在另一設備登入！")
            }

        }else{
            hideToolBar()
            replaceFragment(LoginFragment())
        }
    }

    /**
     * Loads a raw sound and plays it once, when loading finishes. Status 0 means the load
     * succeeded, and the sampleId check ties playback to this load. The play arguments are full
     * left and right volume, priority 0, no loop and normal rate. Below Lollipop the older
     * constructor is used with the system stream.
     */
    private fun processCustomMessageSound(context: Context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val soundPool = SoundPool.Builder().setMaxStreams(10).build()
            val soundId = soundPool.load(context, R.raw.boom_aiden, 1)
            error { "soundPool 1 => $soundId" }
            soundPool.setOnLoadCompleteListener { loadedPool, sampleId, status ->
                error { "soundPool 5 => $sampleId $status" }
                if(sampleId == soundId && status == 0){
                    error { "soundPool 2 => $sampleId" }
                    loadedPool.play(soundId,1F,1F,0,0,1F)
                }
            }
        }else{
            val soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 5)
            val id = soundPool.load(context, R.raw.boom_aiden, 1)
            error { "soundPool 3 => $id" }
            soundPool.setOnLoadCompleteListener { loadedPool, sampleId, status ->
                if (sampleId == id && status == 0) {
                    error { "soundPool 4 => $sampleId" }
                    loadedPool.play(id,1F,1F,0,0,1F)
                }
            }
        }
    }

    private fun requestPermissions() {
        // The request code is 1001.
        requestWhatPermission(this,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.SYSTEM_ALERT_WINDOW),
                1001)
    }

    /**
     * Submits at once and schedules the first retry tick. removeMessages first keeps at most one
     * tick queued, however often this is called. Nothing happens without a logged-in user, an
     * unsubmitted flag and a non-empty pushId.
     */
    private fun regIdLoop(){
        val user = User(this)
        if(user.isUserLoggedIn && !user.isPushIdSubmitted && user.pushId.length > 0){
            presenter.submitPushId(user.userId,user.pushId)
            regIdHandler.removeMessages(0)
            regIdHandler.sendEmptyMessageDelayed(0,60000)
        }

    }

    /**
     * Gets msg_id from the push extras. An empty result, which covers missing or unparsable
     * extras, does nothing. Otherwise it reports the alert as opened and shows its detail.
     */
    private fun msgIntentHandle(intent:Intent){
        val extras = intent.getExtras()
        if(extras != null){
            val msgId = getAlertIdFromBundle(extras)
            error { "消息  TO_ALERT_DETAIL_ACTION  $msgId" }
            if(msgId.length > 0){
                presenter.openAlert(User(this).userId,msgId)
                toAlertDetail(msgId)
            }
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.toolBarLeft).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val fragmentManager = supportFragmentManager
                // The root entry is never popped. popBackStack is asynchronous, so the count
                // checked next is still the count before the pop: with 2 entries, the button hides
                // as the stack goes back to 1.
                if(fragmentManager.backStackEntryCount > 1)
                    fragmentManager.popBackStack()
                if(fragmentManager.backStackEntryCount == 2){
                    hideToolBarLeftBtn()
                }
            }
        })
        findViewById<ImageView>(R.id.toolBarRight).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // User-started logout, so a cancel button is offered.
                logout("您確定要登出嗎？",true)
            }
        })

    }

    private fun hideToolBarLeftBtn(){
        val leftBtn = findViewById<ImageView>(R.id.toolBarLeft)
        leftBtn.visibility = View.GONE
    }

    private fun updateToolBarTitle(){
        val title = findViewById<TextView>(R.id.toolBarTitle)
        title.text = User(this).userName
    }

    private fun registerMessageReceiver() {
        val filter = IntentFilter()
        // Every action goes to the one mMessageReceiver, which tells them apart by intent.action.
        filter.priority = 1000
        filter.addAction(MESSAGE_RECEIVED_ACTION)
        filter.addAction(LOGOUT_ACTION)
        filter.addAction(REFRESH_MSGBOX_ACTION)
        filter.addAction(TO_ALERT_DETAIL_ACTION)
        filter.addAction(UPDATE_REG_ID_ACTION)
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter)
    }

    //initialize push services
    private fun initPush() {
        JPushInterface.init(applicationContext)
    }
    private fun stopPush(){
        JPushInterface.stopPush(applicationContext)
    }

    private fun resumePush() {
        JPushInterface.resumePush(applicationContext)
    }
    private fun getRegistrationId() {
        val rid = JPushInterface.getRegistrationID(applicationContext)
        // The ID can be empty before the push SDK has registered. In that case it arrives later
        // through UPDATE_REG_ID_ACTION.
        if (rid.length > 0) {
            error { "Get Registration ID = " + rid }
            saveAndPushRegID(rid)
        } else {
            Log.e("RegId","Get Registration ID Failed")
        }
    }

    private fun saveAndPushRegID(rid:String){
        if(rid.length > 0){
            val user = User(this)
            // Stored even when no one is logged in, so toLoginSuccess can submit it after login.
            user.pushId = rid
            if(user.isUserLoggedIn && !user.isPushIdSubmitted){
                regIdLoop()
            }
        }
    }

    fun showToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        toolbar.visibility = View.VISIBLE
    }
    private fun hideToolBar(){
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        toolbar.visibility = View.GONE
    }

    override fun onResume() {
        // Set before super so MessageReceiver sees the foreground state. The refresh below catches
        // up on REFRESH_MSGBOX_ACTION broadcasts that were skipped while paused.
        Constants.isMainForeground = true
        super.onResume()
        refreshHomeFragmentList()
    }

    override fun onPause() {
        Constants.isMainForeground = false
        super.onPause()
    }

    override fun onDestroy() {
        // Undoes registerMessageReceiver and drops any queued retry, so no tick runs after
        // destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        regIdHandler.removeMessages(0)
        super.onDestroy()
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val backStackEntryCount = fragmentManager.backStackEntryCount
        // Example: with 3 entries the current fragment decides through its onBackPressed, and a
        // pop happens only when it returns true. With 2 entries the back button is also hidden,
        // because the stack returns to the root. A fragment that is not a BaseFragment gets the
        // default behaviour.
        if (backStackEntryCount > 1) { //need to pop stack
            if(backStackEntryCount == 2){
                hideToolBarLeftBtn()
            }
            val currentFragment = fragmentManager.findFragmentById(R.id.frameLayout)
            if (currentFragment is BaseFragment){
                val handled = currentFragment.onBackPressed()
                if(handled){
                    fragmentManager.popBackStack()
                }
            }else{
                super.onBackPressed()
            }
        } else if (backStackEntryCount == 1){//need to exit
            if (isExit) {
                val user = User(this)
                if(user.isUserLoggedIn && !user.isRemember){
                    user.logout()
                }
                finish()
            } else {
                toast(getString(R.string.exit_one_more_press))
                isExit = true
                Handler().postDelayed(object : Runnable{
                    override fun run() {
                        isExit = false
                    }
                },1500)
            }
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Only the JPush extra entry is read. Its JSON is scanned for msg_id, and the ID is returned.
     * The result stays empty when the extra is empty, has no msg_id or is not valid JSON.
     */
    private fun getAlertIdFromBundle(bundle: Bundle):String {
        var msgId = ""
        for (key in bundle.keySet()){
            if(key == JPushInterface.EXTRA_EXTRA ){
                if(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))){
                    Logger.i("TAG","This message has no Extra data")
                    continue
                }else{
                    try {
                        val json = JSONObject(bundle.getString(key))
                        val iterator = json.keys()
                        while (iterator.hasNext()){
                            val field = iterator.next()
                            when(field){
                                "msg_id"->{msgId = json.optString(field)}
                            }
                        }
                    }catch (e: JSONException){
                        Logger.e("TAG","Get message extra JSON error!")
                    }
                }
            }
        }
        return msgId
    }

    /**
     * Builds a log text of every bundle entry. The notification ID is read as an int, the
     * connection change as a boolean, and the JSON extra is expanded into one line per field.
     */
    private fun printBundle(bundle: Bundle):String{
        val sb = StringBuilder()
        for (key in bundle.keySet()){
            if(key == JPushInterface.EXTRA_NOTIFICATION_ID){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
            }else if(key == JPushInterface.EXTRA_CONNECTION_CHANGE){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
            }else if(key == JPushInterface.EXTRA_EXTRA ){
                if(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))){
                    Logger.i("TAG","This message has no Extra data")
                    continue
                }else{
                    try {
                        val json = JSONObject(bundle.getString(key))
                        val iterator = json.keys()
                        while (iterator.hasNext()){
                            val field = iterator.next()
                            sb.append("\nkey:" + key + ", value: [" + field + " - " + json.optString(field) + "]")
                        }
                    }catch (e: JSONException){
                        Logger.e("TAG","Get message extra JSON error!")
                    }
                }
            } else{
                sb.append("\nkey:" + key + ", value:" + bundle.get(key))
            }
        }
        return sb.toString()
    }

    private fun refreshHomeFragmentList(){
        // The lookup uses the class name as the tag; when no fragment carries that tag, nothing is
        // refreshed.
        val fragment = supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)
        if(fragment != null){
            val homeFragment = fragment as HomeFragment
            homeFragment.loadRefreshData()
        }
    }


    /**
     * Forced logout from broadcasts or initData, so the dialog has only a confirm button.
     */
    override fun toLogout(content:String) {
        logout(content,false)
    }

    /**
     * The request is dropped while another dialog is up. Confirming sends presenter.logout with
     * the user and push IDs, and the presenter then calls onLogout and then onLogoutSuccess or
     * onLogoutFailed.
     */
    fun logout(content:String,hasNegative:Boolean){
        if(!isDialogShow){
            isDialogShow = true
            val dialog = MsgDialog(this)
            dialog.setTitle("提示")
            dialog.setContent(content, Color.DKGRAY)
            dialog.setCanceledOnTouchOutside(false)

            dialog.setPositive("確定", Color.parseColor("#4169e1"),object : MsgDialog.setPositiveButton{
                override fun onClick(alertDialog: AlertDialog) {
                    alertDialog.dismiss()
                    val user = User(this@MainActivity)
                    presenter.logout(user.userId,user.pushId)
                    isDialogShow = false
                }
            })
            if (hasNegative){
                dialog.setNegative("取消",Color.GRAY,object :MsgDialog.setNegativeButton{
                    override fun onClick(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                        isDialogShow = false
                    }
                })
            }
        }
    }

    /**
     * An inner class, so it can call the activity's members directly. Any exception thrown while
     * handling an action is swallowed.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION == intent.action) {
                    val message = intent.getStringExtra(KEY_MESSAGE)
                    val extras = intent.getStringExtra(KEY_EXTRAS)
                    val showMsg = StringBuilder()
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n")
                    if (!PushUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n")
                    }
                    error { "自定义消息  Main  " + showMsg }
                    if(message != null){  //主动登出command
                        val user = User(context)
                        // A "logout" command means the account was used on another device.
                        // Clearing the submitted flag makes the next login send the ID again, and
                        // isOtherDeviceLogin makes a relaunch repeat the prompt.
                        if( message == "logout" && user.isUserLoggedIn){
                            user.isPushIdSubmitted = false
                            user.isOtherDeviceLogin = true
                            toLogout("該賬號已在另一設備登入！")
                        }
                    }

                }else if(LOGOUT_ACTION == intent.action){   //被動登出command
                    // isLoggingOut is set even when no user is logged in, so later broadcasts stay
                    // ignored until toLoginSuccess.
                    if(!isLoggingOut){
                        isLoggingOut = true
                        val user = User(context)
                        user.isPushIdSubmitted = false
                        if(user.isUserLoggedIn){
                            toLogout("登入令牌已過期，請重新登入！")
                        }
                    }
                }else if(REFRESH_MSGBOX_ACTION == intent.action){
                    // Skipped in the background; onResume refreshes instead.
                    if(Constants.isMainForeground){
                        refreshHomeFragmentList()
                    }
                }else if(UPDATE_REG_ID_ACTION == intent.action){
                    // The new ID comes in the "regId" extra. A missing extra is ignored.
                    val regId = intent.getStringExtra("regId")
                    if(regId != null){
                        saveAndPushRegID(regId)
                    }
                }else if(TO_ALERT_DETAIL_ACTION == intent.action){
                    // Logs the whole bundle, then treats the intent the same way as a launch from
                    // a notification.
                    error { "消息  TO_ALERT_DETAIL_ACTION  " + intent.extras?.let { printBundle(it) } }
                    msgIntentHandle(intent)
                }
            } catch (e: Exception) { }
        }
    }
}
