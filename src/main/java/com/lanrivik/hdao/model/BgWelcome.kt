package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * 欢迎页面的图片url model
 */
class BgWelcome(var resId: Int, var localPictureUrl: String?) : Serializable
