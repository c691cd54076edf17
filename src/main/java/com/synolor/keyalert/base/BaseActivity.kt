/*
 * Provides a base activity that sets a subclass layout in onCreate, then runs the initData and
 * initListener hooks in that order. Its fragment helpers place fragments into a container by tag
 * and, when that tag already exists, pop the back stack to it rather than add a duplicate. Taps
 * outside a focused EditText hide the soft keyboard, and the status-bar helpers pick window flags
 * by API level.
 */
package com.synolor.keyalert.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.synolor.keyalert.R
import com.synolor.keyalert.util.ExtFunc
import com.synolor.keylab.util.AnkoLogger

abstract class BaseActivity : AppCompatActivity(),AnkoLogger ,ExtFunc{

    companion object {
        /**
         * 设置状态栏文字颜色
         *
         * @param pActivity
         * @param textIsLight true为文字白色，false为文字黑色。
         */
        fun setSystemBarTheme(pActivity: Activity, textIsLight: Boolean) {
            val window = pActivity.window
            val decorView = window.decorView
            var systemUiVisibility = decorView.systemUiVisibility
            // From API 23 only the light-status-bar bit changes; for example 0x2500 with
            // textIsLight true becomes 0x0500, keeping the layout flags set by
            // initImmersiveStatusBar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = if (textIsLight)
                //设置状态栏主题为darkTheme值为白色
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                else
                //设置状态栏主题为lightTheme值为黑色
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.decorView.systemUiVisibility = systemUiVisibility
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and 22 there is no light-status-bar bit, so the translucent-status
                // flag is toggled instead; below API 21 nothing changes.
                if (textIsLight) {
                    //设置状态栏主题为darkTheme值为白色
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                } else {
                    //设置状态栏主题为lightTheme值为黑色
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the hooks run so that initData and initListener can look
        // up its views.
        setContentView(getLayoutId())
        initData()
        initListener()
    }


    /**
     * Looks up the platform dimension named status_bar_height by name; getIdentifier returns 0
     * when it is absent, and the method then returns 0.
     */
    protected fun getStatusBarHeight(): Int {
        val context = applicationContext
        val resourceId = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * Only ACTION_DOWN is checked, and the event is still passed to super afterwards, so the
     * tapped view receives it as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw screen coordinates are compared with the field's visible rectangle; a tap
                // inside the focused field leaves focus and keyboard alone.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The class name is the tag, so a second instance of the same class is not shown; the back
     * stack is popped to the existing one instead.
     */
    protected fun replaceFragment(f: Fragment) {
        replaceFragment(R.id.frameLayout, f, f.javaClass.name, true)
    }

    @JvmOverloads
    protected fun replaceFragment(frameLayoutId: Int, f: Fragment,
            tag: String, addToBackStack: Boolean, anim: Boolean = false) {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        if (anim) {
            transaction.setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right)
        }
        // With flags 0, popBackStack(tag, 0) removes the entries above the one named tag and keeps
        // that entry; if no entry carries the tag, nothing happens.
        if (fragment == null) {
            transaction.replace(frameLayoutId, f, tag)
            if (addToBackStack) transaction.addToBackStack(tag)
            transaction.commit()
        } else {
            // has exist, cannot replace the container view
            fragmentManager.popBackStack(tag, 0)
        }
    }

    protected fun addFragment(f: Fragment) {
        addFragment(R.id.frameLayout, f, f.javaClass.name, true)
    }

    @JvmOverloads
    protected fun addFragment(frameLayoutId: Int, f: Fragment,
            tag: String, addToBackStack: Boolean, allowingStateLoss: Boolean = false) {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        val transaction = fragmentManager.beginTransaction()
        // Unlike replaceFragment, the slide animations are set on every call.
        transaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right)
        if (fragment == null) {
            transaction.add(frameLayoutId, f, tag)
            if (addToBackStack)
                transaction.addToBackStack(tag)
            // commit throws IllegalStateException after the activity state is saved;
            // commitAllowingStateLoss does not, but the change can be lost on restore.
            if (allowingStateLoss)
                transaction.commitAllowingStateLoss()
            else
                transaction.commit()
        } else {
            fragmentManager.popBackStack(tag, 0)
        }
    }


    /**
     * The result is delivered to the given activity's onRequestPermissionsResult with the same
     * requestCode.
     */
    fun requestWhatPermission(context: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(context, permissions, requestCode)
    }

    abstract fun getLayoutId(): Int

    protected open fun initData() {}

    protected open fun initListener() {}

    /**
     * On API 19 and 20 the status bar only turns translucent; from API 21 that flag is cleared and
     * content is drawn behind a transparent bar whose height getStatusBarHeight returns.
     */
    protected fun initImmersiveStatusBar() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }
}
