/*
 * A list footer that inflates its layout into itself and starts with the tips text hidden.
 * setFooterTips reveals that text with a new message. Each constructor repeats the same
 * inflate-and-hide steps, so the initial state is hidden no matter which one runs.
 */
package com.synolor.keyalert.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.synolor.keyalert.R

class FooterAlertList: RelativeLayout{
    constructor(context: Context?) : super(context){
        inflate(context, R.layout.footer_alert_list,this)
        findViewById<TextView>(R.id.footer_tips).visibility = View.GONE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        inflate(context, R.layout.footer_alert_list,this)
        findViewById<TextView>(R.id.footer_tips).visibility = View.GONE
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(context, R.layout.footer_alert_list,this)
        findViewById<TextView>(R.id.footer_tips).visibility = View.GONE
    }

    /**
     * Nothing in this class hides the tips again, so once they are shown they stay visible for
     * this view instance.
     */
    fun setFooterTips(tips: String){
        findViewById<TextView>(R.id.footer_tips).visibility = View.VISIBLE
        findViewById<TextView>(R.id.footer_tips).text = tips
    }

}
