package com.lorvotia.rsudsaragih.model.response.pasien

import com.google.gson.annotations.SerializedName

/** A patient of the hospital's registry, found by birth date and RM number. */
data class PasienItem(
    @field:SerializedName("NAMA")
    val NAMA: String? = null,
    @field:SerializedName("NOTELP")
    val NOTELP: String? = null,
    @field:SerializedName("NORM")
    val NORM: String? = null,
    @field:SerializedName("NOKTP")
    val NOKTP: String? = null,
    @field:SerializedName("SEX")
    val SEX: String? = null,
    @field:SerializedName("ALAMATJALAN")
    val ALAMATJALAN: String? = null,
    @field:SerializedName("TANGGALLAHIR")
    val TANGGALLAHIR: String? = null,
    @field:SerializedName("STATUSPERNIKAHAN")
    val STATUSPERNIKAHAN: String? = null,
    @field:SerializedName("IDAGAMA")
    val IDAGAMA: String? = null,
    @field:SerializedName("IDPENGGUNA")
    val IDPENGGUNA: String? = null,
    @field:SerializedName("NOBPJS")
    val NOBPJS: String? = null,
    @field:SerializedName("IDPENDUDUK")
    val IDPENDUDUK: String? = null,
    @field:SerializedName("ID_PENDIDIKAN_TERAKHIR")
    val ID_PENDIDIKAN_TERAKHIR: String? = null,
    @field:SerializedName("ID_SUKU")
    val ID_SUKU: String? = null,
    @field:SerializedName("ID_KELURAHAN")
    val ID_KELURAHAN: String? = null,
    @field:SerializedName("ID_PEKERJAAN")
    val ID_PEKERJAAN: String? = null,
    @field:SerializedName("NAMA_KELURAHAN")
    val NAMA_KELURAHAN: String? = null,
    @field:SerializedName("NAMA_SUKU")
    val NAMA_SUKU: String? = null,
    @field:SerializedName("NAMA_PEKERJAAN")
    val NAMA_PEKERJAAN: String? = null,
    @field:SerializedName("NAMA_PENDIDIKAN")
    val NAMA_PENDIDIKAN: String? = null,
    @field:SerializedName("NAMA_AGAMA")
    val NAMA_AGAMA: String? = null
)
