package com.lorvotia.rsudsaragih.model.response.bpjs2

import com.google.gson.annotations.SerializedName
import com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataPeserta

/**
 * The BPJS check's reply data: the member, or null when the number is unknown.
 */
data class Data(
    @SerializedName("peserta")
    val peserta: DataPeserta? = null
)
