/*
 * Gson model of four nullable strings read from JSON keys with the same names; tglTAT and tglTMT
 * stay raw strings and are never parsed.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so absent keys remain null.
 */
data class Cob (
    @SerializedName("nmAsuransi")
    val nmAsuransi              : String?   = null,
    @SerializedName("noAsuransi")
    val noAsuransi              : String?   = null,
    @SerializedName("tglTAT")
    val tglTAT                  : String?   = null,
    @SerializedName("tglTMT")
    val tglTMT                  : String?   = null
)
