/*
 * Holds one JSON record that Gson fills from its NAMA_SUKU and ID keys.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemSukuRas(

	@field:SerializedName("NAMA_SUKU")
	val nAMA: String? = null,

	@field:SerializedName("ID")
	val iD: String? = null
)
