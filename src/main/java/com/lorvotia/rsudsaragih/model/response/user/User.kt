package com.lorvotia.rsudsaragih.model.response.user

import com.google.gson.annotations.SerializedName

/** The session's user as the screens read it from the stored Login JSON. */
data class User(
    @SerializedName("ID_PENDUDUK")
    val ID_PENDUDUK: String? = null,

    @SerializedName("ID_KELURAHAN")
    val ID_KELURAHAN: String? = null,

    @SerializedName("NAMA")
    val nAMA: String? = null,

    @SerializedName("NO_RM")
    val noRm: String? = null
)
