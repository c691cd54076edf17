/*
 * Extension helpers that any implementing class gets in scope: the app's version name, short
 * toasts shown from a Fragment or a Context, and String-to-Editable conversion.
 */
package com.synolor.keyalert.util

import android.content.Context
import android.text.Editable
import android.widget.Toast
import androidx.fragment.app.Fragment

interface ExtFunc{
    fun Context.getAppVersionName():String{
        // A null at any step of the safe-call chain yields an empty string instead of a crash.
        return applicationContext?.packageManager?.getPackageInfo(packageName,0)?.versionName?:""
    }

    fun Fragment.toast(message:CharSequence): Toast {
        // Each toast call shows the toast at once and still returns it, so the caller can cancel
        // it later.
        val t = Toast.makeText(this.context, message, Toast.LENGTH_SHORT)
        t.show()
        return t
    }

    fun Context.toast(message: CharSequence): Toast {
        val t = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        t.show()
        return t
    }

    fun String.toEditable(): Editable{
        return Editable.Factory.getInstance().newEditable(this)
    }
}
