package com.synolor.keyalert.widget

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.synolor.keyalert.R

/**
 * A message dialog that shows itself when made; its title, text and buttons are set afterwards.
 * A button shows once it is set, and its listener gets this dialog.
 */
class MsgDialog(context: Context) : AlertDialog(context) {

    interface setPositiveButton {
        fun onClick(alertDialog: AlertDialog)
    }

    interface setNegativeButton {
        fun onClick(alertDialog: AlertDialog)
    }

    private val view: View = View.inflate(context, R.layout.dialog_msg, null)

    init {
        setView(view)
        show()
    }

    fun setContent(content: String, color: Int) {
        val text = view.findViewById<TextView>(R.id.msg_content)
        text.text = content
        text.setTextColor(color)
    }

    fun setPositive(text: String, color: Int, listener: setPositiveButton) {
        setButton(view.findViewById(R.id.msg_positive), text, color) { listener.onClick(this) }
    }

    fun setNegative(text: String, color: Int, listener: setNegativeButton) {
        setButton(view.findViewById(R.id.msg_negative), text, color) { listener.onClick(this) }
    }

    private fun setButton(button: Button, text: String, color: Int, onClick: () -> Unit) {
        button.text = text
        button.setTextColor(color)
        button.visibility = View.VISIBLE
        button.setOnClickListener { onClick() }
    }
}
