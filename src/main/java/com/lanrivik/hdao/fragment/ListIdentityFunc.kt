/*
 * Maps each cached list to itself unchanged, so the map stage on the cache source in FirstFragment
 * passes the emission straight through.
 */
package com.lanrivik.hdao.fragment

import com.lanrivik.hdao.model.Island.ForumsEntity
import rx.functions.Func1

internal object ListIdentityFunc : Func1<List<ForumsEntity>, List<ForumsEntity>> {

    override fun call(objects: List<ForumsEntity>): List<ForumsEntity> {
        return mapList(objects)
    }

    fun mapList(objects: List<ForumsEntity>): List<ForumsEntity> {
        return objects
    }

}
