/*
 * A generic list screen: it inflates a layout that holds a StateView and a SwipeRefreshLayout,
 * links retry and pull-to-refresh to the subclass's load methods, and reacts to the callbacks a
 * presenter sends. onLoading shows the loading state, and onSearch shows a waiting dialog. Success
 * and failure both stop the refresh spinner and close the dialog, then show either the content,
 * with the result passed to setAdapterData, or the retry layout. The presenter and adapter come
 * lazily from the subclass factories, and destroyView is passed on to the presenter.
 */
package com.synolor.keyalert.base

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lau.StateView
import com.synolor.keyalert.R
import com.synolor.keyalert.widget.LoadingDialog

abstract class BaseListFragment<RES, ItemBean, ItemView : View, Adapter : BaseListAdapter<ItemBean, ItemView>, Presenter : BasePresenter> :
    BaseFragment(), BaseListView<RES> {

    /**
     * Built on first access, so getListPresenter runs once per fragment instance.
     */
    val presenter: Presenter by lazy {
        getListPresenter()
    }

    abstract fun getListPresenter(): Presenter

    /**
     * Built on first show and reused afterwards, so context must be attached by then.
     */
    private val loadingDialog: LoadingDialog? by lazy {
        LoadingDialog.Builder(context)
            .setMessage(getString(R.string.waiting))
            .create()
    }

    open fun setLayoutRes(): Int {
        return R.layout.fragment_list
    }

    val adapter: Adapter by lazy {
        getListAdapter()
    }

    abstract fun getListAdapter(): Adapter

    abstract fun setAdapterData(bean: RES)

    override fun onSearch() {
        loadingDialog?.show()

    }

    /**
     * The spinner and dialog close before the content shows, so the screen is never left
     * refreshing once data arrives.
     */
    override fun onSuccess(bean: RES) {
        loadFinished()
        requireView().findViewById<StateView>(R.id.stateView)?.showContent()
        setAdapterData(bean)

    }

    override fun onLoading() {
        requireView().findViewById<StateView>(R.id.stateView)?.showLoading()
    }

    override fun onFailed(err: String) {
        requireView().findViewById<StateView>(R.id.stateView)?.showRetry()
        loadFinished()
    }

    /**
     * Shared by success and failure, so every finished load, including a search or a refresh, ends
     * in the same idle state.
     */
    private fun loadFinished() {
        //加载完成
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        loadingDialog?.dismiss()
    }

    override fun initView(): View {
        return View.inflate(context, setLayoutRes(), null)
    }

    protected override fun initListener() {
        // requireView throws if the fragment has no view yet, so this must run after initView's
        // layout is attached; the retry button restarts the initial load.
        requireView().findViewById<StateView>(R.id.stateView)?.setRetryLayout(R.layout.base_retry, object : StateView.setOnRetry{
            override fun onRetry(view: View) {
                view.findViewById<View>(R.id.base_retry).setOnClickListener {
                    loadInitData()
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            loadRefreshData()
        }

        addListeners()
    }

    override fun initData() {}

    //加载并显示界面 @onSuccess
    abstract fun loadInitData()

    //下拉刷新数据并加载 @onSuccess
    abstract fun loadRefreshData()

    open fun addListeners() {}

    override fun destroyView() {
        presenter.destroyView()
    }
}
