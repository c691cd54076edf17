/*
 * Sends a login request and reports each stage of it to the login view. login first tells the view
 * that it has started. It then sends the name, password and push id through the API service from
 * Network.manager, composed with applySchedules(). Success and failure come back through
 * BaseObserver's onSuccess and onFailed hooks and go to the view. destroyView clears the view
 * reference, so a reply that arrives afterwards is dropped.
 */
package com.synolor.keyalert.contract.impl

import android.content.Context

import com.synolor.keyalert.contract.LoginContract
import com.synolor.keyalert.model.LoginRes
import com.synolor.keyalert.network.BaseObserver
import com.synolor.keyalert.network.Network

import io.reactivex.disposables.Disposable

class LoginPresenterImpl(var callback: LoginContract.ILoginView?, var context: Context?): LoginContract.LoginPresenter{

    override fun login(name: String, pass: String, pushId: String){
        // With a null context nothing runs, not even onLogin, so the view gets no signal at all.
        context?.run{
            callback?.onLogin()
            Network.manager.getApiService(this)
                .login(name, pass, pushId)
                .compose(Network.manager.applySchedules())
                .subscribe(object : BaseObserver<LoginRes> {
                    // The four stream overrides only call super, so BaseObserver's own handling of
                    // the stream is unchanged.
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onNext(t: LoginRes) {
                        super.onNext(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    // The callback may have been cleared by destroyView by this time; the safe
                    // call then discards the result.
                    override fun onSuccess(response: LoginRes) {
                        callback?.onLoginSuccess(response)
                    }

                    override fun onFailed(throwable: Throwable) {
                        // A null message becomes the string "null" through toString, so the view
                        // always receives a non-null text.
                        callback?.onLoginFailed(throwable.message.toString())
                    }

                })
        }
    }

    override fun destroyView() {
        callback?.run {
            callback = null
        }
    }
}
