/*
 * Builds its whole view in code when constructed: a white, padded horizontal LinearLayout holding
 * a spinner, then the message in dark grey. The Builder starts with an empty message and both
 * cancel flags true, and applies them only inside create(). Setters called after create()
 * therefore leave an already made dialog unchanged.
 */
package com.synolor.keyalert.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small dialog with a spinner and a message, made through its Builder.
 */
class LoadingDialog(context: Context, message: String) : Dialog(context) {

    init {
        // requestWindowFeature has to run before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(48, 36, 48, 36)
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(ProgressBar(context))
        layout.addView(TextView(context).also {
            it.text = message
            it.setTextColor(Color.DKGRAY)
            it.setPadding(32, 0, 0, 0)
        })
        setContentView(layout)
    }

    /**
     * The context may be null while a fragment is detached; create() needs it.
     */
    class Builder(private val context: Context?) {
        private var message = ""
        private var cancelable = true
        private var cancelableOutside = true

        fun setMessage(message: String): Builder = apply { this.message = message }

        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        fun setCancelableOutside(cancelableOutside: Boolean): Builder =
            apply { this.cancelableOutside = cancelableOutside }

        fun create(): LoadingDialog {
            // A null context fails here with an IllegalArgumentException carrying this message,
            // not later inside Dialog.
            val dialog = LoadingDialog(requireNotNull(context) { "LoadingDialog needs a context" }, message)
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelableOutside)
            return dialog
        }
    }
}
