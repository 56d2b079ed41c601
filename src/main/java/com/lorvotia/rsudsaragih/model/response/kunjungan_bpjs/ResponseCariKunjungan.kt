/*
 * Gson fills a nullable DataBpjs list, a message and a Boolean status; a missing status is null,
 * not false.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class ResponseCariKunjungan(
    @SerializedName("data")
    val data: List<DataBpjs>? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("status")
    val status: Boolean? = null
)
