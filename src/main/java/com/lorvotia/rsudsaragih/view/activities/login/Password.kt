/*
 * Maps the "password" and "message" JSON fields for Gson.
 */
package com.lorvotia.rsudsaragih.view.activities.login

import com.google.gson.annotations.SerializedName

data class Password(
    @SerializedName("password")
    var password: String,
    @SerializedName("message")
    var message: String,
)
