/*
 * Adds a search callback to BaseView's loading, success and failure callbacks.
 */
package com.synolor.keyalert.base

interface BaseListView<RES> : BaseView<RES> {
    fun onSearch()

}
