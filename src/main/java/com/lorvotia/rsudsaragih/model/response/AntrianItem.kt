/*
 * One row of the notifantrian reply: doctor, unit, the current queue number and the queue count,
 * all nullable strings.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class AntrianItem(

	@field:SerializedName("dokter")
	val dokter: String? = null,

	@field:SerializedName("unit")
	val unit: String? = null,

	@field:SerializedName("antrian_sekarang")
	val antrianSekarang: String? = null,

	@field:SerializedName("jumlah_antrian")
	val jumlahAntrian: String? = null
)
