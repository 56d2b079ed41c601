/*
 * Top-level Gson target pairing the asalFaskes string with the nested referral. Either may be
 * null.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

data class DataRujukanBpjs(
    @SerializedName("asalFaskes")
    val asalFaskes: String? = null,
    @SerializedName("rujukan")
    val rujukan: DataRujukan? = null
)
