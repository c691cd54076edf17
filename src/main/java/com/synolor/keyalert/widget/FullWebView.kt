/*
 * A WebView that asks for all the height its parent allows, so that its full content can be laid
 * out. Every constructor first routes its context through getFixedContext.
 */
package com.synolor.keyalert.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView

class FullWebView : WebView {

    constructor(context: Context) : super(getFixedContext(context))

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContext(context), attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes:Int) : super(getFixedContext(context), attrs, defStyleAttr, defStyleRes)

    companion object {
        // On API 21-22 the WebView gets a fresh configuration context
        fun getFixedContext(context: Context): Context {
            // Only API levels 21 and 22 get a context built from an empty Configuration. Every
            // other level uses the given context unchanged.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.createConfigurationContext(Configuration())
            } else context
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is 536870911, which fits within a MeasureSpec's size bits because
        // the top two bits hold the mode. With AT_MOST, the height can grow to fit the content,
        // while the width spec passes through untouched.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
