/*
 * Lets callers observe a request by writing only onSuccess and onFailed. Each item goes to
 * onSuccess and each error to onFailed, while subscribe and complete do nothing.
 */
package com.synolor.keyalert.network

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

interface BaseObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        onFailed(e)
    }

    override fun onComplete() {}

    fun onSuccess(t: T)

    fun onFailed(e: Throwable)
}
