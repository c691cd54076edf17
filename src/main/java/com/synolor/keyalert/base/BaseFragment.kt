/*
 * Provides a base fragment whose lifecycle calls subclass hooks in a fixed order: init in
 * onCreate, initView for the view, then initData and initListener once the view exists, and
 * destroyView after the view is torn down. It also offers back-stack popping, dimming of the host
 * window, a network-error toast and a file download through DownloadManager that first checks
 * write-storage permission.
 */
package com.synolor.keyalert.base

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.synolor.keyalert.R
import com.synolor.keyalert.util.ExtFunc
import com.synolor.keylab.util.AnkoLogger
import java.io.File
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

abstract class BaseFragment : androidx.fragment.app.Fragment(), AnkoLogger ,ExtFunc {

    /**
     * Returns early when detached. The attributes are assigned back to the window because changes
     * to the attributes object take effect only through that assignment.
     */
    fun setWindowAlpha(alpha: Float) {
        if (activity == null) return
        requireActivity().window.attributes.alpha = alpha 	 //0.0-1.0
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = requireActivity().window.attributes
        requireActivity().window.attributes = lp
    }

    fun downLoadFile(link: String, filename: String) {
        context?.apply {
            when {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user picks not to be asked again, so in both cases the app settings
                // screen opens instead of a permission dialog; the 1002 result goes to the host
                // activity.
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED -> when {
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) -> ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1002)
                    else -> {
                        Toast.makeText(this, R.string.pls_write_permission, Toast.LENGTH_SHORT).show()
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val uri = Uri.parse("package:$packageName")
                        intent.data = uri
                        this@BaseFragment.startActivity(intent)
                    }
                }
                else -> {
                    try {
                        val url = URL(link)
                        val uri = URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
                        val encodedUrl = uri.toASCIIString()
                        // The file is saved in the Download folder of external storage under the
                        // given name, and the system notification stays after completion.
                        val file = File(Environment.getExternalStorageDirectory().toString() + "/Download/", filename)
                        val request = DownloadManager.Request(Uri.parse(encodedUrl))
                        request.setDestinationUri(Uri.fromFile(file))
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.enqueue(request)
                        this@BaseFragment.toast(filename + this@BaseFragment.getString(R.string.download_now))
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun showNetErr() {
        toast(getString(R.string.connection_error))
    }

    open fun onBackPressed(): Boolean {
        return true
    }

    abstract fun initView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * inflater and container are not passed on, so initView must build its view on its own.
     */
    override fun onCreateView(inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    fun back() {
        fragmentManager?.apply {
            popBackStack()
        }
    }

    /**
     * Pops only when at least backCount entries exist, otherwise nothing; with 3 entries and
     * backCount 2 one entry remains, while backCount 4 pops none.
     */
    fun back(backCount: Int) {
        val fm = fragmentManager
        if (fm != null) {
            if (fm.backStackEntryCount >= backCount) {
                for (i in 0..backCount - 1) {
                    fm.popBackStack()
                }
            }
        }
    }

    protected open fun init() {}

    protected open fun initData() {}

    protected open fun initListener() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // destroyView runs after the base class has torn the view down.
        destroyView()
    }

    abstract fun destroyView()


    companion object {

        // Same flag logic as BaseActivity.setSystemBarTheme: light-status-bar bit from API 23,
        // translucent-status flag on API 21 and 22.
        fun setSystemBarTheme(pActivity: Activity, textIsLight: Boolean) {
            val window = pActivity.window
            val decorView = window.decorView
            var systemUiVisibility = decorView.systemUiVisibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiVisibility = if (textIsLight)
                //设置状态栏主题为darkTheme值为白色
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                else
                //设置状态栏主题为lightTheme值为黑色
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.decorView.systemUiVisibility = systemUiVisibility
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
}
