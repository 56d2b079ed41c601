/*
 * Gson envelope pairing a status flag and message with a nested Home object read from the data
 * key.
 */
package com.lorvotia.rsudsaragih.model.response.home

import com.google.gson.annotations.SerializedName

data class ResponseHome(
    @SerializedName("status")
    val status: Boolean? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("data")
    val data: Home? = null
)
