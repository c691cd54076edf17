/*
 * Declares the three callbacks a presenter sends its view per load.
 */
package com.synolor.keyalert.base

interface BaseView<BEAN> {
    fun onLoading()

    fun onSuccess(bean: BEAN)

    fun onFailed(err: String)
}
