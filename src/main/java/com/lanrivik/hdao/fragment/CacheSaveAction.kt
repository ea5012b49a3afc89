/*
 * Runs through doOnNext on each server list before FirstFragment sees it, and stores it in Hawk
 * under the key CacheOnSubscribe reads; a null list is only logged.
 */
package com.lanrivik.hdao.fragment

import com.orhanobut.logger.Logger
import com.orhanobut.hawk.Hawk
import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.functions.Action1

internal object CacheSaveAction : Action1<List<ForumsEntity>?> {
    override fun call(o: List<ForumsEntity>?) {
        cacheList(o)
    }

    fun cacheList(objects: List<ForumsEntity>?) {
        if (objects != null) {
            Logger.d("获取数据成功，缓存数据")
            Hawk.put("HAWK_CACHE_FIRST_FRAGMENT", objects)
        } else {
            Logger.d("加载服务器数据失败")
        }
    }

}
