package com.lorvotia.rsudsaragih.model.response.user

import com.google.gson.annotations.SerializedName
import com.lorvotia.rsudsaragih.model.response.login.Login

/**
 * The users of an account (the master user and the ones it added), with the reply's status and
 * message.
 */
data class ResponseUser(
    @SerializedName("status")
    val status: Boolean? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("data")
    val data: List<Login>? = null
)
