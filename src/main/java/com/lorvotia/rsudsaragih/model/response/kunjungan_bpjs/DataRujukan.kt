/*
 * Carries one referral decoded by Gson: the participant, four code-and-name pairs and some
 * free-text fields, reached through the "rujukan" key of DataRujukanBpjs.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

/**
 * Every key is optional. tglKunjungan stays a raw string, so callers must parse it themselves.
 */
data class DataRujukan(
    @SerializedName("diagnosa")
    val diagnosa: DataKodeNama? = null,
    @SerializedName("keluhan")
    val keluhan: String? = null,
    @SerializedName("noKunjungan")
    val noKunjungan: String? = null,
    @SerializedName("pelayanan")
    val pelayanan: DataKodeNama? = null,
    @SerializedName("peserta")
    val peserta: DataPeserta? = null,
    @SerializedName("poliRujukan")
    val poliRujukan: DataKodeNama? = null,
    @SerializedName("provPerujuk")
    val provPerujuk: DataKodeNama? = null,
    @SerializedName("tglKunjungan")
    val tglKunjungan: String? = null
)
