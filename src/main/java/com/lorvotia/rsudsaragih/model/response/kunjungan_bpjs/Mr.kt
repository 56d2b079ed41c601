/*
 * Gson fills noMR and noTelepon from same-named JSON keys; either is null when absent.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class Mr(
    @SerializedName("noMR")
    val noMR: String? = null,
    @SerializedName("noTelepon")
    val noTelepon: String? = null
)
