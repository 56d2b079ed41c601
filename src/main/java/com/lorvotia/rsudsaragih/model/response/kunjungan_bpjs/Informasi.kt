/*
 * Gson fills three nullable strings from dinsos, noSKTM and prolanisPRB; absent keys leave null.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class Informasi(
    @SerializedName("dinsos")
    val dinsos: String? = null,
    @SerializedName("noSKTM")
    val noSKTM: String? = null,
    @SerializedName("prolanisPRB")
    val prolanisPRB: String? = null
)
