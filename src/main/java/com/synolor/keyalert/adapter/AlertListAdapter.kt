/*
 * Binds each Alert into an AlertItem view made from the parent's context, while BaseListAdapter
 * handles positions, header, footer and item clicks.
 */
package com.synolor.keyalert.adapter

import android.view.View
import android.view.ViewGroup
import com.synolor.keyalert.base.BaseListAdapter
import com.synolor.keyalert.model.Alert
import com.synolor.keyalert.widget.AlertItem

class AlertListAdapter : BaseListAdapter<Alert, AlertItem>() {

    override fun setItemData(position: Int, item: AlertItem, data: Alert) {
        item.setData(data)
    }

    override fun setItemView(parent: ViewGroup, viewType: Int): View =
            AlertItem(parent.context)
}
