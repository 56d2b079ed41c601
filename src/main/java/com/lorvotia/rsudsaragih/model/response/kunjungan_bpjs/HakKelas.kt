/*
 * Gson fills these nullable strings from the keys keterangan and kode; an absent key leaves null.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class HakKelas(
    @SerializedName("keterangan")
    val keterangan: String? = null,
    @SerializedName("kode")
    val kode: String? = null
)
