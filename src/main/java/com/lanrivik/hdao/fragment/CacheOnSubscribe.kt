package com.lanrivik.hdao.fragment

import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.Observable
import rx.Subscriber

/**
 * First source in the concat: emits the cached list and completes, or completes immediately when
 * there is no cache or a refresh is forced; the server list follows either way.
 */
internal class CacheOnSubscribe(private val forceRefresh: Boolean) : Observable.OnSubscribe<List<ForumsEntity>> {
    override fun call(subscriber: Subscriber<in List<ForumsEntity>>) {
        emitCache(subscriber)
    }

    fun emitCache(subscriber: Subscriber<in List<ForumsEntity>>) {
        if (forceRefresh) {
            Logger.d("强制刷新，不加载本地缓存")
            subscriber.onCompleted()
        } else {
            val objects: List<ForumsEntity>? = Hawk.get<List<ForumsEntity>>("HAWK_CACHE_FIRST_FRAGMENT", null)
            if (objects != null) {
                Logger.d("读取本地缓存存在")
                subscriber.onNext(objects)
                subscriber.onCompleted()
            } else {
                Logger.d("读取本地缓存不存在")
                subscriber.onCompleted()
            }
        }
    }


}
