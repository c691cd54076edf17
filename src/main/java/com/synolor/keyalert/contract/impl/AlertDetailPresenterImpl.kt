/*
 * Fetches one alert by id and passes the result to the detail view, with onLoading first and then
 * onSuccess or onFailed.
 */
package com.synolor.keyalert.contract.impl

import android.content.Context
import com.synolor.keyalert.contract.AlertDetailContract
import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.network.BaseObserver
import com.synolor.keyalert.network.Network

/**
 * Both fields are nullable vars, so destroyView can drop the view while the presenter lives on.
 */
class AlertDetailPresenterImpl(var callback: AlertDetailContract.IAlertDetailView?,
                               var context: Context?) :
    AlertDetailContract.AlertDetailPresenter {

    override fun loadData(id: String?) {
        // With no context, nothing is requested and no callback fires, not even onLoading.
        context?.let { context ->
            callback?.onLoading()
            Network.manager.getApiService(context).getAlertById(id = id + "")
                .compose(Network.manager.applySchedules())
                .subscribe(object : BaseObserver<AlertsRes> {
                    override fun onSuccess(t: AlertsRes) {
                        callback?.onSuccess(t)
                    }

                    override fun onFailed(e: Throwable) {
                        // The view gets only the throwable's message as text.
                        callback?.onFailed(e.message.toString())
                    }
                })
        }

    }

    override fun destroyView() {
        // After this, pending responses still arrive but reach no view.
        if (callback != null) callback = null
    }
}
