/*
 * Same keterangan and kode pair as HakKelas, filled by Gson; missing keys stay null.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class JenisPeserta(
    @SerializedName("keterangan")
    val keterangan: String? = null,
    @SerializedName("kode")
    val kode: String? = null
)
