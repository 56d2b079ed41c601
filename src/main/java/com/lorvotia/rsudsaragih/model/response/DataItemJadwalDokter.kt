package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

/** One doctor's practice hours on one day, in one unit. */
data class DataItemJadwalDokter(

	@field:SerializedName("NAMA_DOKTER")
	val namaDokter: String? = null,

	@field:SerializedName("NAMA_UNIT")
	val namaUnit: String? = null,

	@field:SerializedName("HARI")
	val hari: String? = null,

	@field:SerializedName("JAM")
	val jam: String? = null
)
