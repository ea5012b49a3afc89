/*
 * Each subscription builds a new CookieRequest, calls getBoardList and routes the results to the
 * outer subscriber through NetworkOnNext and NetworkOnError. Completion of the inner call is not
 * forwarded, so the outer stream completes only when NetworkOnNext receives null.
 */
package com.lanrivik.hdao.fragment

import com.orhanobut.logger.Logger
import com.lanrivik.hdao.api.CookieRequest
import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.Observable
import rx.Subscriber

internal object NetworkOnSubscribe : Observable.OnSubscribe<List<ForumsEntity>> {
    override fun call(subscriber: Subscriber<in List<ForumsEntity>>) {
        subscribeToServer(subscriber)
    }

    fun subscribeToServer(subscriber: Subscriber<in List<ForumsEntity>>) {
        Logger.d("加载服务器数据")
        val loadedRxCall: CookieRequest = CookieRequest()
        // Linked to the outer subscriber, so unsubscribing downstream cancels this request.
        subscriber.add(loadedRxCall
            .getBoardList()
            .subscribe(NetworkOnNext(subscriber),
                NetworkOnError(subscriber)
            ))
    }

}
