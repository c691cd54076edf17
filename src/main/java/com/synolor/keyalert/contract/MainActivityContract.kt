/*
 * Defines the main activity's presenter, which marks alerts opened, submits a push id, fetches the
 * app version and logs out. Its view is a standalone interface with success and failure callbacks
 * for each action, plus start callbacks for the version check and logout.
 */
package com.synolor.keyalert.contract

import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.model.AppVersionRes
import com.synolor.keyalert.model.CudRes

interface MainActivityContract {

    interface MainActivityPresenter : BasePresenter {
        fun openAlert(uid: String, msg_id: String)
        fun submitPushId(uid: String, pushId: String)

        fun getAppVersion()
        fun logout(uid: String?, pushId: String?)

    }
    interface IMainActivityView{
        fun onAppVerLoading()

        fun onAppVerSuccess(bean: AppVersionRes)

        fun onAppVerFailed(err: String)
        fun onAlertOpenedSuccess(t: CudRes)

        fun onAlertOpenedFailed(e: String)

        fun onSubmitPushIdSuccess(t: CudRes)

        fun onSubmitPushIdFailed(e: String)
        fun onLogout()
        fun onLogoutSuccess(t: CudRes)

        fun onLogoutFailed(e: String)
    }
}
