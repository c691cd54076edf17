/*
 * Runs the login screen: it reads the account and password fields, adds the stored push id and
 * hands them to the presenter, which reports back through onLogin, onLoginSuccess or
 * onLoginFailed. A successful reply is written into User storage and then read back through a
 * fresh User before the host activity is told to move on. initData writes a probe value to that
 * same storage to check early that it works. Each input's hint label hides on focus and comes back
 * on blur only while the field is empty.
 */
package com.synolor.keyalert.ui.fragment

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.synolor.keyalert.R
import com.synolor.keyalert.base.BaseFragment
import com.synolor.keyalert.contract.IMainFragments
import com.synolor.keyalert.contract.LoginContract
import com.synolor.keyalert.contract.impl.LoginPresenterImpl
import com.synolor.keyalert.model.LoginRes
import com.synolor.keyalert.util.Tool
import com.synolor.keyalert.util.User
import com.synolor.keyalert.widget.LoadingDialog
import org.jetbrains.anko.error

class LoginFragment : BaseFragment(), View.OnClickListener, LoginContract.ILoginView {

    /**
     * 登入控制
     */
    private val presenter: LoginPresenterImpl by lazy { LoginPresenterImpl(this, context) }

    /**
     * Neither a back press nor an outside touch closes this dialog, so only onLoginSuccess or
     * onLoginFailed dismiss it once onLogin has shown it.
     */
    private val loadingDialog: LoadingDialog? by lazy {
        LoadingDialog.Builder(context)
            .setCancelableOutside(false)
            .setCancelable(false)
            .setMessage("正在登入").create()
    }

    override fun onLogin() {
        loadingDialog?.show()
    }

    override fun onLoginSuccess(res: LoginRes) {
        loadingDialog?.dismiss()
        // Only rc 1 counts as success; every other code is reported as a wrong account or
        // password.
        if (res.rc == 1) {
            toast("登入成功")
            context?.also {
                with(User(it)) {
                    // A null field inside a string template becomes the text "null", so missing
                    // data is stored as that word rather than as an empty value.
                    this.userId = "${res.data?.id}"
                    this.userLogin = "${res.data?.user_login}"
                    this.userName = "${res.data?.user_name}"
                    this.token = "${res.data?.token}"
                    this.isRemember = true
                }
            }?.also { context ->
                with(User(context)) {
                    // The token is read back through a new User to confirm the write was kept; an
                    // empty value means storage failed. The host context must implement
                    // IMainFragments for the navigation cast to succeed.
                    if (this.token.isEmpty()) {
                        this@LoginFragment.toast("該設備的資料儲存功能出現異常，將不能正常使用該應用。")
                    } else {
                        (context as IMainFragments).toLoginSuccess()
                    }
                }
            }
        } else {
            toast("登入失敗，賬號或密碼錯誤")
        }
    }

    override fun onLoginFailed(err: String) {
        // The error text in err is ignored; the user always sees the same network message.
        toast("網絡連接失敗，請稍後重試")
        this.loadingDialog?.dismiss()
    }

    override fun onClick(v: View) {
        // Views whose id has no branch here are ignored.
        when (v.id) {
            R.id.btn_login -> toLogin()
            R.id.btn_register -> toRegister()
            R.id.btn_lost -> toLost()
        }
    }

    private fun toLost() {

    }

    private fun toLogin() {
        val user = requireView().findViewById<EditText>(R.id.user_login).text.toString().trim()
        val pass = requireView().findViewById<EditText>(R.id.user_pass).text.toString().trim()
        // Both values are trimmed first, so a field holding only spaces counts as empty.
        if (user.isNotEmpty() && pass.isNotEmpty()) {
            // isPushIdSubmitted becomes true only when a push id exists. With no context the id is
            // sent as empty and the flag stays unchanged.
            val pushId = context?.let{ context ->
                val id = User(context).pushId
                User(context).isPushIdSubmitted = id.isNotEmpty()
                id
            } ?: ""
            // The push id is logged at error level on every login attempt.
            error { "push id = $pushId" }
            presenter.login(user, pass, pushId)
        } else {
            toast("賬號或密碼不能為空")
        }
    }

    private fun toRegister() {

    }

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_login, null)
    }

    override fun initData() {
        requireView().findViewById<TextView>(R.id.app_ver).text = "v${context?.getAppVersionName()}"
        requireView().findViewById<TextView>(R.id.btn_register)?.apply { this.paintFlags = Paint.UNDERLINE_TEXT_FLAG }
        requireView().findViewById<TextView>(R.id.btn_lost)?.apply { this.paintFlags = Paint.UNDERLINE_TEXT_FLAG }
        // Writing "testing" and reading it back checks storage; an empty result triggers the same
        // warning shown after login.
        context?.also {
            with(User(it)) {
                this.testing = "testing"
                if (this.testing.isEmpty()) {
                    this@LoginFragment.toast("該設備的資料儲存功能出現異常，將不能正常使用該應用。")
                }
            }
        }
    }

    override fun initListener() {
        // For example, the user focuses the field and the label hides. If they leave it blank, it
        // shows again on blur.
        requireView().findViewById<EditText>(R.id.user_login).setOnFocusChangeListener { _, focus ->
            if (focus) {
                requireView().findViewById<LinearLayout>(R.id.login_name_labels)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.login_name_labels)?.visibility = if (TextUtils.isEmpty(
                        Tool.getText(requireView().findViewById<EditText>(R.id.user_login)!!)
                    )
                ) View.VISIBLE else View.GONE
            }
        }
        requireView().findViewById<EditText>(R.id.user_pass).setOnFocusChangeListener { _, focus ->
            if (focus) {
                requireView().findViewById<LinearLayout>(R.id.login_pass_labels)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.login_pass_labels)?.visibility = if (TextUtils.isEmpty(
                        Tool.getText(requireView().findViewById<EditText>(R.id.user_pass)!!)
                    )
                ) View.VISIBLE else View.GONE
            }
        }
        // All three controls share this fragment as listener and are told apart by id in onClick.
        with (requireView().findViewById<Button>(R.id.btn_login)) {
            this.setOnClickListener(this@LoginFragment)
        }
        with (requireView().findViewById<TextView>(R.id.btn_register)) {
            this.setOnClickListener(this@LoginFragment)
        }
        with (requireView().findViewById<TextView>(R.id.btn_lost)) {
            this.setOnClickListener(this@LoginFragment)
        }
    }

    override fun destroyView() {

    }
}
