package io.healthy.core.exam

import org.json.JSONObject

/** The result of one test pad: the urine parameter, its level and the level's index in [UrineParameter]'s table. */
class PatchResult(@JvmField val parameter: String, @JvmField val value: String, @JvmField val levelIndex: Int) {
    fun toJson(): JSONObject = JSONObject().put("parameter", parameter).put("value", value).put("levelIndex", levelIndex)

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = PatchResult(json.getString("parameter"), json.getString("value"), json.optInt("levelIndex"))
    }
}
