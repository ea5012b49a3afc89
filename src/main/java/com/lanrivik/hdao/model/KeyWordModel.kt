/*
 * Serializable pair of a nullable keyword and its count, printed for example as
 * KeyWordModel{keyword='abc', count=3}.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

class KeyWordModel(keyword: String?, count: Int) : Serializable {
    var keyword: String?
    var count: Int

    init {
        this.keyword = keyword
        this.count = count
    }

    override fun toString(): String {
        return "KeyWordModel{" +
                "keyword='" + keyword + '\''.toString() +
                ", count=" + count +
                '}'.toString()
    }
}
