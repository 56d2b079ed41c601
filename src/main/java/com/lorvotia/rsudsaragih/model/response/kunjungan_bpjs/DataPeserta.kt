/*
 * Holds one participant record decoded by Gson from JSON, with several typed sub-objects beside
 * plain string fields. It has no logic of its own, and DataRujukan embeds it under its "peserta"
 * key.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor. Keys
 * missing from the JSON therefore leave their property null, and dates such as tglLahir stay
 * unparsed strings.
 */
data class DataPeserta(
    @SerializedName("cob")
    val cob: Cob? = null,
    @SerializedName("hakKelas")
    val hakKelas: HakKelas? = null,
    @SerializedName("informasi")
    val informasi: Informasi? = null,
    @SerializedName("jenisPeserta")
    val jenisPeserta: JenisPeserta? = null,
    @SerializedName("mr")
    val mr: Mr? = null,
    @SerializedName("nama")
    val nama: String? = null,
    @SerializedName("nik")
    val nik: String? = null,
    @SerializedName("noKartu")
    val noKartu: String? = null,
    @SerializedName("pisa")
    val pisa: String? = null,
    @SerializedName("provUmum")
    val provUmum: ProvUmum? = null,
    @SerializedName("sex")
    val sex: String? = null,
    @SerializedName("statusPeserta")
    val statusPeserta: StatusPeserta? = null,
    @SerializedName("tglCetakKartu")
    val tglCetakKartu: String? = null,
    @SerializedName("tglLahir")
    val tglLahir: String? = null,
    @SerializedName("tglTAT")
    val tglTAT: String? = null,
    @SerializedName("tglTMT")
    val tglTMT: String? = null,
    @SerializedName("umur")
    val umur: Umur? = null
)
