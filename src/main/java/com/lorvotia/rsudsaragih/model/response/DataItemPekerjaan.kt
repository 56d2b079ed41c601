/*
 * The pekerjaan and agama lists' name and id, from upper-case keys.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemPekerjaan(

	@field:SerializedName("NAMA")
	val nAMA: String? = null,

	@field:SerializedName("ID")
	val iD: String? = null
)
