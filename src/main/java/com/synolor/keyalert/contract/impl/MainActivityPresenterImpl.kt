/*
 * Runs the main screen's server calls: logout, opening an alert, fetching the app version and
 * submitting a push id. Each method gets the API service from Network.manager for the held context
 * and composes it with applySchedules(). It then relays BaseObserver's onSuccess or onFailed to a
 * matching pair of view callbacks. Context and callback are both nullable and checked on every
 * call. After destroyView, replies still arrive but reach no view.
 */
package com.synolor.keyalert.contract.impl

import android.content.Context

import com.synolor.keyalert.contract.MainActivityContract
import com.synolor.keyalert.model.AppVersionRes
import com.synolor.keyalert.model.CudRes
import com.synolor.keyalert.network.BaseObserver
import com.synolor.keyalert.network.Network

import io.reactivex.disposables.Disposable

class MainActivityPresenterImpl(var callback: MainActivityContract.IMainActivityView?, var context: Context?): MainActivityContract.MainActivityPresenter{

    /**
     * Either id may be null, and it is passed to the API service as it is.
     */
    override fun logout(uid: String?, pushId: String?) {
        // Unlike login, this notifies the view before the context check, so onLogout fires even
        // when no request is sent.
        callback?.onLogout()
        context?.run{
            Network.manager.getApiService(this)
                .logout(uid, pushId)
                .compose(Network.manager.applySchedules())
                .subscribe(object: BaseObserver<CudRes>{
                    // These pass-through overrides keep the default BaseObserver behavior; only
                    // onSuccess and onFailed carry screen logic.
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onNext(t: CudRes) {
                        super.onNext(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    override fun onSuccess(response: CudRes) {
                        callback?.onLogoutSuccess(response)
                    }

                    override fun onFailed(throwable: Throwable) {
                        // The message is converted with toString, so a throwable without a message
                        // reports "null".
                        callback?.onLogoutFailed(throwable.message.toString())
                    }
                })
        }
    }

    /**
     * Marks alert msg_id as opened for uid. The view is told only of the result, not of the start.
     */
    override fun openAlert(uid: String, msg_id: String) {
        context?.run{
            Network.manager.getApiService(this)
                .openAlert(uid = uid, msg_id = msg_id)
                .compose(Network.manager.applySchedules())
                .subscribe(object: BaseObserver<CudRes>{
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onNext(t: CudRes) {
                        super.onNext(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    override fun onSuccess(response: CudRes) {
                        // The CudRes is handed over unexamined; what counts as success is decided
                        // inside BaseObserver.
                        callback?.onAlertOpenedSuccess(response)
                    }

                    override fun onFailed(throwable: Throwable) {
                        callback?.onAlertOpenedFailed(throwable.message.toString())
                    }

                })
        }
    }

    /**
     * Takes no arguments; does nothing when the context is null.
     */
    override fun getAppVersion() {
        context?.run{
            Network.manager.getApiService(this)
                .getAppVersion()
                .compose(Network.manager.applySchedules())
                .subscribe(object: BaseObserver<AppVersionRes>{
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onNext(t: AppVersionRes) {
                        super.onNext(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    override fun onSuccess(response: AppVersionRes) {
                        // The view receives the whole AppVersionRes, including its nullable ios
                        // part.
                        callback?.onAppVerSuccess(response)
                    }

                    override fun onFailed(throwable: Throwable) {
                        callback?.onAppVerFailed(throwable.message.toString())
                    }
                })
        }
    }

    /**
     * Sends the pushId to updatePushID for the given uid. Failure is only reported to the view and
     * never retried here.
     */
    override fun submitPushId(uid: String, pushId: String) {
        context?.run{
            Network.manager.getApiService(this)
                .updatePushID(uid = uid, pushId = pushId)
                .compose(Network.manager.applySchedules())
                .subscribe(object: BaseObserver<CudRes>{
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                    }

                    override fun onNext(t: CudRes) {
                        super.onNext(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    override fun onSuccess(response: CudRes) {
                        callback?.onSubmitPushIdSuccess(response)
                    }

                    override fun onFailed(throwable: Throwable) {
                        callback?.onSubmitPushIdFailed(throwable.message.toString())
                    }

                })
        }
    }

    /**
     * Calling this more than once is harmless, because the run block executes only while callback
     * is non-null.
     */
    override fun destroyView() {
        callback?.run {
            callback = null
        }
    }
}
