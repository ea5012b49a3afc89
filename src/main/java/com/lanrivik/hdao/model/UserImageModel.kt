/*
 * Serializable pair of resourceId and trueId with a mutable nickName.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * 用户图像model
 */
class UserImageModel(var resourceId: Int, var trueId: Int) : Serializable {
    var nickName = "= ="

    /**
     * trueId is an Int but is printed inside quotes, for example trueId='5'.
     */
    override fun toString(): String {
        return "UserImageModel{" +
                "resourceId=" + resourceId +
                ", trueId='" + trueId + '\''.toString() +
                ", nickName='" + nickName + '\''.toString() +
                '}'.toString()
    }
}
