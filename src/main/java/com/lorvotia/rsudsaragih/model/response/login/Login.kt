/*
 * Holds the user record returned by the login API as a Gson-mapped data class, with one nullable
 * string property for each upper-case key in the response.
 */
package com.lorvotia.rsudsaragih.model.response.login

import com.google.gson.annotations.SerializedName

data class Login(
    @field:SerializedName("STATUS_USER")
    val statusUser: String? = null,
    @field:SerializedName("SEX")
    val sex: String? = null,
    @field:SerializedName("NO_RM")
    val noRm: String? = null,
    @field:SerializedName("EMAIL")
    val email: String? = null,
    @field:SerializedName("ID_KELURAHAN")
    val idKelurahan: String? = null,
    @field:SerializedName("NO_KTP")
    val noKtp: String? = null,
    @field:SerializedName("USERNAME")
    val username: String? = null,
    @field:SerializedName("FLAG_LENGKAP")
    val flagLengkap: String? = null,
    @field:SerializedName("PARENT_USER")
    val parentUser: String? = null,
    @field:SerializedName("ID")
    val id: String? = null,
    @field:SerializedName("ID_PASIEN")
    val idPasien: String? = null,
    @field:SerializedName("NO_BPJS")
    val noBpjs: String? = null,
    @field:SerializedName("ID_FIREBASE")
    val idFirebase: String? = null,
    @field:SerializedName("ID_SUKU")
    val idSuku: String? = null,
    @field:SerializedName("NAMA")
    val nama: String? = null,
    @field:SerializedName("ID_AGAMA")
    val idAgama: String? = null,
    @field:SerializedName("NO_TELP")
    val noTelp: String? = null,
    @field:SerializedName("STATUS_LOGIN")
    val statusLogin: String? = null,
    @field:SerializedName("ALAMAT_JALAN")
    val alamatJalan: String? = null,
    @field:SerializedName("STATUS_PERNIKAHAN")
    val statusPernikahan: String? = null,
    @field:SerializedName("ID_PROFESI")
    val idProfesi: String? = null,
    @field:SerializedName("ID_PEKERJAAN")
    val idPekerjaan: String? = null,
    @field:SerializedName("TANGGAL_LAHIR")
    val tanggalLahir: String? = null,
    @field:SerializedName("ID_PENDUDUK")
    val idPenduduk: String? = null,
    @field:SerializedName("ID_PROVINSI")
    val idProvinsi: String? = null,
    @field:SerializedName("PROVINSI")
    val provinsi: String? = null,
    @field:SerializedName("KODE_POS")
    val kPOS: String? = null,
    @field:SerializedName("ID_PENDIDIKAN")
    val idPendidikan: String? = null,
    @field:SerializedName("TOKEN")
    val token: String? = null,
    @field:SerializedName("ID_ASURANSI_PRODUK")
    val idAsuransi: String? = null,
    @field:SerializedName("NAMA_KELURAHAN")
    val namaKelurahan: String? = null,
    @field:SerializedName("NAMA_AGAMA")
    val namaAgama: String? = null,
    @field:SerializedName("NAMA_PENDIDIKAN")
    val namaPendidikan: String? = null,
    @field:SerializedName("NAMA_PEKERJAAN")
    val namaPekerjaan: String? = null,
    @field:SerializedName("NAMA_SUKU")
    val namaSuku: String? = null,
    @field:SerializedName("NAMA_PROVINSI")
    val namaProvinsi: String? = null

)
