// Stand-in for the StateView widget (com.lau), which no registry serves: only the members the
// app calls, written from its callers.
package com.lau

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A frame that shows either its content (the children given in XML), a loading spinner, or a
 * retry view. The retry view is the layout given to setRetryLayout, or a plain failure text.
 */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Gets the inflated retry view once, to hook up its buttons. */
    interface setOnRetry {
        fun onRetry(view: View)
    }

    private var loadingView: View? = null
    private var retryView: View? = null

    fun setRetryLayout(layoutRes: Int, onRetry: setOnRetry) {
        retryView?.let { removeView(it) }
        val view = LayoutInflater.from(context).inflate(layoutRes, this, false)
        view.visibility = GONE
        addView(view)
        retryView = view
        onRetry.onRetry(view)
    }

    fun showContent() = show(null)

    fun showLoading() {
        val view = loadingView ?: ProgressBar(context).also {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            loadingView = it
        }
        show(view)
    }

    fun showRetry() {
        val view = retryView ?: TextView(context).also {
            it.text = "加載失敗"
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            retryView = it
        }
        show(view)
    }

    /** Shows the given state view alone, or with null the content alone. */
    private fun show(stateView: View?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isState = child === loadingView || child === retryView
            child.visibility = if (child === stateView || (stateView == null && !isState)) VISIBLE else GONE
        }
    }
}
