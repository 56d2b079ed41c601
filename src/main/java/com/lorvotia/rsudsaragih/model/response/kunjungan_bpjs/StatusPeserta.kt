/*
 * Another Gson-mapped keterangan and kode pair; each is null when its key is absent.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class StatusPeserta(
    @SerializedName("keterangan")
    val keterangan: String? = null,
    @SerializedName("kode")
    val kode: String? = null
)
