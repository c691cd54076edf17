/*
 * Drives the home list against the network. loadData sends a start callback chosen by LoadType,
 * fetches a page of alerts, then routes the result to either the load-more or the main success and
 * failure callbacks. openAlert marks one alert opened and reports through its own callback pair.
 * Both do nothing without a context, and destroyView clears the view so later responses are
 * dropped.
 */
package com.synolor.keyalert.contract.impl

import android.content.Context
import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.contract.HomeContract
import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.model.CudRes
import com.synolor.keyalert.network.BaseObserver
import com.synolor.keyalert.network.Network

class HomePresenterImpl(var callback: HomeContract.IHomeView?,
                        var context: Context?) :
    HomeContract.HomePresenter {

    /**
     * No start callback fires here, only the opened success or failure.
     */
    override fun openAlert(uid: String, msg_id: String) {
        context?.let { context ->
            Network.manager.getApiService(context).openAlert(uid = uid, msg_id = msg_id)
                .compose(Network.manager.applySchedules())
                .subscribe(object : BaseObserver<CudRes> {
                    override fun onSuccess(t: CudRes) {
                        callback?.onAlertOpenedSuccess(t)
                    }

                    override fun onFailed(e: Throwable) {
                        callback?.onAlertOpenedFailed(e.message.toString())
                    }
                })
        }
    }

    override fun loadData(uid: String?, page: Int, loadType: BasePresenter.LoadType) {
        context?.let { context ->
            //显示加载弹窗
            when(loadType){
                BasePresenter.LoadType.TYPE_INIT->{
                    callback?.onLoading()
                }
                BasePresenter.LoadType.TYPE_SEARCH->{
                    callback?.onSearch()
                }
                BasePresenter.LoadType.TYPE_LOAD_MORE->{
                    callback?.onLoadMore()
                }
                else -> {}
            }

            // The same request serves every LoadType; only page and uid vary.
            Network.manager.getApiService(context).getAlerts(page = page, uid = uid + "")
                .compose(Network.manager.applySchedules())
                .subscribe(object : BaseObserver<AlertsRes> {
                    override fun onSuccess(t: AlertsRes) {
                        // loadType is captured by the observer, so a TYPE_LOAD_MORE call that
                        // started with onLoadMore always ends in onLoadMoreSuccess or
                        // onLoadMoreFailed, never in the main pair.
                        if(loadType == BasePresenter.LoadType.TYPE_LOAD_MORE){
                            callback?.onLoadMoreSuccess(t)
                        }else{
                            callback?.onSuccess(t)
                        }
                    }

                    override fun onFailed(e: Throwable) {
                        if(loadType == BasePresenter.LoadType.TYPE_LOAD_MORE){
                            callback?.onLoadMoreFailed(e.message.toString())
                        }else{
                            callback?.onFailed(e.message.toString())
                        }
                    }
                })
        }

    }

    /**
     * Responses that are still pending reach no view once this runs.
     */
    override fun destroyView() {
        if (callback != null) callback = null
    }
}
