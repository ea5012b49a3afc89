/*
 * Forwards a non-null server list to the wrapped subscriber through onNext. A null list ends the
 * stream with onCompleted instead, so nothing reaches CacheSaveAction or the fragment.
 */
package com.lanrivik.hdao.fragment

import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.Subscriber
import rx.functions.Action1

internal class NetworkOnNext(private val subscriber: Subscriber<in List<ForumsEntity>>) : Action1<List<ForumsEntity>?> {
    override fun call(o: List<ForumsEntity>?) {
        onServerList(o)
    }

    fun onServerList(list: List<ForumsEntity>?) {
        if (list != null) {
            subscriber.onNext(list)
        } else {
            subscriber.onCompleted()
        }
    }

}
