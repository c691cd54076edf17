/*
 * Pairs a login presenter with a view that is told when login starts, succeeds or fails.
 */
package com.synolor.keyalert.contract

import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.model.LoginRes

interface LoginContract {

    interface LoginPresenter : BasePresenter{
        fun login(name: String, pass: String, pushId: String)
    }

    interface ILoginView {

        fun onLogin()

        fun onLoginSuccess(res: LoginRes)

        fun onLoginFailed(err: String)
    }

}
