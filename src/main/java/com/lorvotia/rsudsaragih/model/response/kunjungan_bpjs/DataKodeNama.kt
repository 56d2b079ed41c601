/*
 * Gson pair of nullable strings read from the JSON keys kode and nama.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class DataKodeNama(
    @SerializedName("kode")
    val kode   : String? = null,
    @SerializedName("nama")
    val nama   : String? = null
)
