/*
 * Defines the home list: its presenter loads a page of alerts for a user and marks an alert
 * opened. The view adds callbacks for the opened result and for load-more, and load-more reports
 * apart from the main success and failure.
 */
package com.synolor.keyalert.contract

import com.synolor.keyalert.base.BaseListView
import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.model.CudRes

interface HomeContract {

    interface HomePresenter : BasePresenter {
        /**
         * page goes to the request unchanged, and loadType picks which view callbacks fire.
         */
        fun loadData(uid: String?, page: Int, loadType: BasePresenter.LoadType)

        fun openAlert(uid: String, msg_id: String)
    }

    interface IHomeView : BaseListView<AlertsRes> {

        fun onAlertOpenedSuccess(t: CudRes)

        fun onAlertOpenedFailed(e: String)
        /**
         *显示加载弹窗
         */
        fun onLoadMore()

        /**
         * 显示加载更多数据
         */
        fun onLoadMoreSuccess(t: AlertsRes)

        /**
         * 加载更多数据失败
         */
        fun onLoadMoreFailed(e: String)
    }
}
