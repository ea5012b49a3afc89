/*
 * Returns each server list unchanged, so the map on the network source in FirstFragment forwards
 * it as it is to CacheSaveAction.
 */
package com.lanrivik.hdao.fragment

import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.functions.Func1

internal object ListPassThroughFunc : Func1<List<ForumsEntity>, List<ForumsEntity>> {



    fun mapList(objects: List<ForumsEntity>): List<ForumsEntity> {
        return objects
    }

    override fun call(objects: List<ForumsEntity>): List<ForumsEntity> {
        return mapList(objects)
    }
}
