/*
 * Serializable holder whose fid, subId, title and content are all nullable, so partly filled
 * values can be stored.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

class PostSendCacheModel
/**
 * constructor
 */
(fid: Int?, subId: Int?, title: String?, content: String?) : Serializable {
    var fid: Int?
    var subId: Int?
    var title: String?
    var content: String?

    init {
        this.fid = fid
        this.subId = subId
        this.title = title
        this.content = content
    }
}
