package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

/** The neurology clinic's banner for a patient: the message and the link (url + text) to follow. */
data class ResponseBannerPoliSyaraf(
    @SerializedName("status")
    val status: Boolean? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("data")
    val data: List<DataBannerPoliSyaraf>? = null
)

data class DataBannerPoliSyaraf(
    @SerializedName("url")
    val url: String? = null,

    @SerializedName("text")
    val text: String? = null
)
