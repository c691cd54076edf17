package com.synolor.keyalert.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object Tool {

    /**
     * Compares dotted versions part by part: 1 when v1 is newer, -1 when it is older, 0 when both
     * are the same. A missing or non-numeric part counts as 0, so "1.2" equals "1.2.0".
     */
    fun compareVersion(v1: String?, v2: String?): Int {
        val parts1 = v1.orEmpty().split(".")
        val parts2 = v2.orEmpty().split(".")
        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            val n1 = parts1.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val n2 = parts2.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (n1 != n2) return if (n1 > n2) 1 else -1
        }
        return 0
    }

    /**
     * Wraps an alert's HTML body in a page that fits the screen width, images included.
     */
    fun formatHTML(content: String): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>body{word-wrap:break-word;} img{max-width:100%;height:auto;}</style>" +
            "</head><body>$content</body></html>"

    /** The field's text without surrounding spaces. */
    fun getText(editText: EditText): String = editText.text.toString().trim()

    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
