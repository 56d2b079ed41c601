package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

/** A doctor of a clinic with the schedule on the asked date. */
data class DataItemDokter(
    @SerializedName("NAMA_DOKTER")
    val NAMADOKTER: String? = null,

    @SerializedName("ID_DOKTER")
    val IDDOKTER: String? = null,

    @SerializedName("ID_JADWAL_DOKTER")
    val IDJADWALDOKTER: String? = null
)
