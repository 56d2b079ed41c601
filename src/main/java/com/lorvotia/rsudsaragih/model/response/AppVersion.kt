package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

/**
 * The newest version of the app the server knows, e.g. "1.1.4".
 */
data class AppVersion(
    @SerializedName("version")
    val version: String? = null
)
