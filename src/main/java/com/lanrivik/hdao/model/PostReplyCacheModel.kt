/*
 * Serializable holder that copies trueId, floor and nullable content from its constructor; the 0
 * defaults are replaced in init.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * message cache
 */

class PostReplyCacheModel
/**
 * constructor
 */
(trueId: Int, floor: Int, content: String?) : Serializable {
    var trueId: Int = 0
    var floor: Int = 0
    var content: String?

    init {
        this.trueId = trueId
        this.floor = floor
        this.content = content
    }
}
