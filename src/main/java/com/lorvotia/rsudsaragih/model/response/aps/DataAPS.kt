package com.lorvotia.rsudsaragih.model.response.aps

import com.google.gson.annotations.SerializedName

/** One examination of the APS tariff list. */
data class DataAPS(
    @SerializedName("layanan")
    val layanan: String? = null,
    @SerializedName("id_induk_tarif")
    val idIndukTarif: String? = null,
    @SerializedName("total")
    val total: String? = null,
    @SerializedName("id_kelas")
    val idKelas: String? = null
)
