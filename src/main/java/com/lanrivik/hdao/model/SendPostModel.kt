package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * 发主题 或者 发回复消息的model
 */

class SendPostModel
/**
 * 构造函数
 */
(var fid: Int, //串号  或者  串的id
 var title: String,//串：标题
 var isReply: Boolean//是否回复消息
) : Serializable {
    //回复消息
    var floorNum: Int = 0
    // Reply fields stay null or zero unless set after construction.
    var replyContent: String? = null
    var replyTime: String? = null
    var trueId: Int = 0
    // Default nickname used until one is assigned.
    var nickName = "= ="

}
