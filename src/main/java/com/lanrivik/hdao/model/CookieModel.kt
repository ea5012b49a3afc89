/*
 * Serializable holder that copies code, message and userid from its constructor into mutable
 * properties.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

class CookieModel(code: String, message: String, userid: String) : Serializable {
    var code: String
    var message: String
    var userid: String

    init {
        this.code = code
        this.message = message
        this.userid = userid
    }
}
