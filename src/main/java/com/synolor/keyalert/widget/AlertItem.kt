/*
 * A row view that inflates the alert item layout into itself and fills its title, time and flag
 * from an Alert. All three constructors inflate the same layout, so the child ids exist whichever
 * constructor the framework calls.
 */
package com.synolor.keyalert.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.synolor.keyalert.R
import com.synolor.keyalert.model.Alert

class AlertItem: RelativeLayout{
    constructor(context: Context?) : super(context){
        inflate(context, R.layout.item_alert,this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        inflate(context, R.layout.item_alert,this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(context, R.layout.item_alert,this)
    }

    fun setData(data: Alert){
        findViewById<ImageView>(R.id.item_flag).visibility = View.GONE
        findViewById<TextView>(R.id.item_title).text = data.title
        findViewById<TextView>(R.id.item_time).text = data.update_time
        // The flag shows only when uid is null or empty. For example, uid "" makes it visible,
        // while uid "7" hides it.
        findViewById<ImageView>(R.id.item_flag).visibility = if(data.uid.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
