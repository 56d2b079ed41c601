/*
 * Gson fills kdProvider and nmProvider from matching JSON keys; both nullable, null if absent.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class ProvUmum(
    @SerializedName("kdProvider")
    val kdProvider: String? = null,
    @SerializedName("nmProvider")
    val nmProvider: String? = null
)
