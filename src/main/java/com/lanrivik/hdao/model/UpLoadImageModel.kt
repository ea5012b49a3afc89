/*
 * Serializable holder of four nullable url strings, each null until set.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * 发主题或者 回复 图片上传model
 */
class UpLoadImageModel : Serializable {
    var htmlurl: String? = null
    var linkurl: String? = null
    var t_url: String? = null
    var s_url: String? = null
}
