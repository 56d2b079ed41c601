/*
 * The login reply: its status, its message, and the matching Login records as a list, each field
 * null when absent.
 */
package com.lorvotia.rsudsaragih.model.response.login

import com.google.gson.annotations.SerializedName

data class ResponseLogin(
    @field:SerializedName("status")
    val status: Boolean? = null,
    @field:SerializedName("message")
    val message: String? = null,
    @field:SerializedName("data")
    val data: List<Login>? = null
)
