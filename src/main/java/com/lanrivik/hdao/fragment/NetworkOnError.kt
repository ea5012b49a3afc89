/*
 * Logs the failure's message and passes the same Throwable to the wrapped subscriber's onError,
 * which reaches FirstFragment's error callback.
 */
package com.lanrivik.hdao.fragment

import com.orhanobut.logger.Logger
import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.Subscriber
import rx.functions.Action1

internal class NetworkOnError(private val subscriber: Subscriber<in List<ForumsEntity>>) : Action1<Throwable> {
    override fun call(o: Throwable) {
        onServerError(o)
    }

     fun onServerError(throwable: Throwable) {
        Logger.d(throwable.message)
        subscriber.onError(throwable)
    }

}
