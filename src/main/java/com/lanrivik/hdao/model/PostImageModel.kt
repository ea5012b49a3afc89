/*
 * Serializable pair of a floor number and a nullable image url.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

class PostImageModel(floor: Int, imgUrl: String?) : Serializable {
    /**
     * The 0 initialiser runs first and is then replaced by the constructor argument in init.
     */
    var floor: Int = 0
    var imgUrl: String?

    init {
        this.floor = floor
        this.imgUrl = imgUrl
    }

    override fun toString(): String {
        return "PostImageModel{" +
                "floor=" + floor +
                ", imgUrl='" + imgUrl + '\''.toString() +
                '}'.toString()
    }
}
