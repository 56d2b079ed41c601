/*
 * Gson builds this record from a JSON object by its upper-case keys, and any key missing from the
 * JSON leaves its field null.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

/**
 * UPDATED_AT is typed Any?, so Gson accepts any JSON value type there.
 */
data class FASILITASRIItem(

	@field:SerializedName("BANGSAL")
	val bANGSAL: String? = null,

	@field:SerializedName("CREATED_AT")
	val cREATEDAT: String? = null,

	@field:SerializedName("KELAS")
	val kELAS: String? = null,

	@field:SerializedName("UPDATED_AT")
	val uPDATEDAT: Any? = null,

	@field:SerializedName("ID")
	val iD: String? = null,

	@field:SerializedName("KETERANGAN")
	val kETERANGAN: String? = null,

	@field:SerializedName("DETAIL")
	val dETAIL: List<String>? = null
)
