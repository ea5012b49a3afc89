/*
 * Serializable model wrapping a nullable list of forum entries. Each entry holds id, text, admin,
 * status and timestamp fields, plus a favourite flag that stays false until set. Both classes
 * override toString, and the outer one relies on the List's own string form, which calls each
 * entry's toString in turn.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

/**
 * 串model
 */
class Island : Serializable {
    /**
     * Null until assigned, in which case toString prints forums=null instead of throwing.
     */
    var forums: List<ForumsEntity>? = null

    override fun toString(): String {
        return "Island{" +
                "forums=" + forums +
                '}'.toString()
    }

    /**
     * A nested rather than inner class, so it keeps no link to an Island and can be serialized on
     * its own.
     */
    class ForumsEntity : Serializable {
        var id: Int = 0
        var name: String? = ""
        var content: String? = ""
        var password: String? = ""
        var adminid: Int = 0
        var status: Int = 0
        var adminum: Int = 0
        var avatar: String? = ""
        var created_at: String? = ""
        var updated_at: String? = ""
        var hdclass: Int = 0
        var gethash: String? = ""
        var headcss: String? = ""
        var adminname: String? = ""

        //是否收藏
        var isFavourite: Boolean = false

        /**
         * Text fields are wrapped in single quotes and numbers are not, so a null name prints as
         * name='null' and an id of 3 prints as id=3.
         */
        override fun toString(): String {
            return "ForumsEntity{" +
                    "id=" + id +
                    ", name='" + name + '\''.toString() +
                    ", content='" + content + '\''.toString() +
                    ", password='" + password + '\''.toString() +
                    ", adminid=" + adminid +
                    ", status=" + status +
                    ", adminum=" + adminum +
                    ", avatar='" + avatar + '\''.toString() +
                    ", created_at='" + created_at + '\''.toString() +
                    ", updated_at='" + updated_at + '\''.toString() +
                    ", hdclass=" + hdclass +
                    ", gethash='" + gethash + '\''.toString() +
                    ", headcss='" + headcss + '\''.toString() +
                    ", adminname='" + adminname + '\''.toString() +
                    '}'.toString()
        }
    }
}
