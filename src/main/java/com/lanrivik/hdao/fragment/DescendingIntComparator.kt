/*
 * Returns 1 when the first Int is at least the second and -1 otherwise, so sorting places larger
 * values later.
 */
package com.lanrivik.hdao.fragment

import java.util.Comparator

internal object DescendingIntComparator : Comparator<Int?> {
    override fun compare(o1: Int?, o2: Int?): Int {
        return compareDescending(o1, o2!!)
    }

    fun compareDescending(
            lhs: Int?,
            rhs: Int
    ): Int {
        return if (lhs!! >= rhs) 1 else -1
    }


}
