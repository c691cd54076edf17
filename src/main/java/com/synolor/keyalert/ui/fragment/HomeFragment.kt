/*
 * Shows a paged list of alerts for the current user: loadInitData and loadRefreshData reset page
 * to 1 and clear isFinished, and the scroll listener requests the next page when the end is
 * reached. Results arrive through setAdapterData for the first page and onLoadMoreSuccess or
 * onLoadMoreFailed for later ones, each clearing isLoading. Clicking an item with an empty uid
 * also asks the presenter to mark it opened, and a success response updates that row in place.
 */
package com.synolor.keyalert.ui.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synolor.keyalert.adapter.AlertListAdapter
import com.synolor.keyalert.base.BaseListFragment
import com.synolor.keyalert.base.BasePresenter
import com.synolor.keyalert.contract.HomeContract
import com.synolor.keyalert.contract.IMainFragments
import com.synolor.keyalert.contract.impl.HomePresenterImpl
import com.synolor.keyalert.model.Alert
import com.synolor.keyalert.model.AlertsRes
import com.synolor.keyalert.model.CudRes
import com.synolor.keyalert.util.User
import com.synolor.keyalert.widget.AlertItem
import com.synolor.keyalert.widget.FooterAlertList
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseListFragment<AlertsRes, Alert, AlertItem, AlertListAdapter, HomePresenterImpl>(),
    HomeContract.IHomeView {

    // Remembered on click so onAlertOpenedSuccess knows which row and item to update.
    private var currentClickIndex : Int = 0
    private var currentClickBean : Alert? = null

    private var page = 1
    private var isLoading = false
    private var isFinished = false

    private val footerView by lazy { FooterAlertList(context) }

    override fun onLoadMore() {
        isLoading = true
    }

    override fun onLoadMoreSuccess(t: AlertsRes) {
        isLoading = false
        if(t.data != null) {
            adapter.addData(t.data!!)
            // An empty page means the end: page 3 empty drops page back to 2, sets isFinished and
            // shows the footer tip.
            if(t.data!!.isEmpty()){
                page--
                isFinished = true
                if(recyclerView != null){
                    context?.let { footerView.setFooterTips("沒有更多數據了") }
                }
            }
            // While more pages may follow and the adapter reports a footer, its last position is
            // removed.
            if (!isFinished && adapter.hasFooter()) {
                adapter.removeOne(adapter.itemCount - 1)
            }
        }
    }

    override fun onLoadMoreFailed(e: String) {
        // The page is asked for again on the next scroll to the end.
        isLoading = false
        // Undoes the page++ made by the scroll listener before the request.
        page--
    }

    override fun onAlertOpenedSuccess(t: CudRes) {
        // Only rc equal to 1 counts; the uid becomes the current user id, or null when there is no
        // context.
        if(t.rc == 1){
            currentClickBean?.let {
                it.uid = context?.let { it1 -> User(it1).userId }
                adapter.updateOne(currentClickIndex, it)
            }
        }
    }

    override fun onAlertOpenedFailed(e: String) {

    }

    override fun setAdapterData(bean: AlertsRes) {
        isLoading = false
        // The footer tip is cleared unless the end has already been reached.
        if (!isFinished) {
            footerView.setFooterTips("")
        }
        if(bean.data != null) {
            adapter.setData(bean.data!!)
            // The empty-state view shows only when the first page holds no items; null data leaves
            // the list and view untouched.
            if_null.visibility = if(bean.data!!.isNotEmpty()){
                View.GONE
            }else{
                View.VISIBLE
            }
        }
    }

    override fun getListPresenter(): HomePresenterImpl = HomePresenterImpl(this, context)
    override fun getListAdapter(): AlertListAdapter = AlertListAdapter()

    override fun loadInitData() {
        page = 1
        isFinished = false
        presenter.loadData(context?.let { User(it).userId },page, BasePresenter.LoadType.TYPE_INIT)
    }

    override fun loadRefreshData() {
        page = 1
        isFinished = false
        presenter.loadData(context?.let { User(it).userId },page, BasePresenter.LoadType.TYPE_REFRESH)
    }

    override fun initData() {
        loadInitData()
        // The first load is requested before the layout manager and adapter are attached.
        recyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.adapter = adapter
        adapter.setFooterView(footerView)
    }

    override fun addListeners() {
        adapter.setOnItemClickListener { position, itemView, bean ->
            currentClickIndex = position
            currentClickBean = bean
            // A null context makes the user id the text "null"; the detail screen opens whether or
            // not the item was unread.
            if(bean.uid.isNullOrEmpty()) presenter.openAlert("${context?.let { User(it).userId }}", "${bean.id}")
            (context as IMainFragments?)?.toAlertDetail(bean)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (layoutManager != null) {
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    // For example, with 10 items and position 9 fully visible, 9 equals 10 - 1, so
                    // page goes from 1 to 2; lists under 6 items never load more.
                    if (!isLoading && lastVisibleItem == totalItemCount - 1 && totalItemCount >= 6 && !isFinished) {
                        page++
                        presenter.loadData(context?.let { User(it).userId }, page, BasePresenter.LoadType.TYPE_LOAD_MORE)
                    }
                }
            }
        })
    }


}
