/*
 * Gives presenters a destroyView hook and the four kinds of load.
 */
package com.synolor.keyalert.base

interface BasePresenter {
    fun destroyView()

    enum class LoadType {
        TYPE_INIT,
        TYPE_REFRESH,
        TYPE_SEARCH,
        TYPE_LOAD_MORE
    }
}
