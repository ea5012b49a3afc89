/*
 * Serializable response shape holding an integer code, a nullable message and a nullable nested
 * data entry.
 */
package com.lanrivik.hdao.model

import java.io.Serializable

class UpdateModel : Serializable {
    var code: Int = 0
    var message: String? = null
    var data: DataEntity? = null

    /**
     * Version strings default to null, and the new-version flag defaults to false.
     */
    class DataEntity : Serializable {
        var isBuildHaveNewVersion: Boolean = false
        var buildBuildVersion: String? = null
        var downloadURL: String? = null
        var buildVersionNo: String? = null
        var buildShortcutUrl: String? = null
        var buildVersion: String? = null
        var buildUpdateDescription: String? = null
    }
}
