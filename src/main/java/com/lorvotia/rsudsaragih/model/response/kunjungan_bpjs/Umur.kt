/*
 * Gson fills umurSaatPelayanan and umurSekarang from matching keys, keeping both as nullable
 * strings.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class Umur(
    @SerializedName("umurSaatPelayanan")
    val umurSaatPelayanan: String? = null,
    @SerializedName("umurSekarang")
    val umurSekarang: String? = null
)
