/*
 * Pairs a presenter that loads one alert by id with a view that gets the AlertsRes result through
 * BaseView's callbacks.
 */
package com.synolor.keyalert.contract

import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.base.BaseView
import com.synolor.keyalert.model.AlertsRes

interface AlertDetailContract {

    interface AlertDetailPresenter : BasePresenter{
        fun loadData(id: String?)
    }

    interface IAlertDetailView : BaseView<AlertsRes>{

    }

}
