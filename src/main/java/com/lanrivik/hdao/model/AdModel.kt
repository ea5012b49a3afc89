/*
 * Mutable title and url pair, both starting as empty strings.
 */
package com.lanrivik.hdao.model

/**
 * Des: 广告model
 */
class AdModel {
    var title: String = ""
    var url: String = ""
}
