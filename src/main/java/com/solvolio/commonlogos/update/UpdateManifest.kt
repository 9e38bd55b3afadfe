package com.solvolio.commonlogos.update

import org.json.JSONObject

/**
 * The newest build offered on an update channel: {"versionCode": 45, "versionName": "9.1"}.
 */
class UpdateManifest(val versionCode: Int, val versionName: String) {
    companion object {
        /**
         * Null when the text is not a manifest.
         */
        @JvmStatic
        fun tryParse(json: String): UpdateManifest? =
            try {
                val obj = JSONObject(json)
                UpdateManifest(obj.getInt("versionCode"), obj.optString("versionName", obj.getInt("versionCode").toString()))
            } catch (e: Exception) {
                null
            }
    }
}
