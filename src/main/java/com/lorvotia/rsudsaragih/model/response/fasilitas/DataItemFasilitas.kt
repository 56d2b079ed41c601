/*
 * One item of the fasilitas reply; any of its three upper-case keys missing from the JSON leaves
 * that field null.
 */
package com.lorvotia.rsudsaragih.model.response.fasilitas

import com.google.gson.annotations.SerializedName

data class DataItemFasilitas(

	@field:SerializedName("NAMA_FASILITAS")
	val namaFasilitas: String? = null,

	@field:SerializedName("KETERANGAN")
	val keterangan: String? = null,

	@field:SerializedName("FOTO")
	val foto: String? = null
)
