/*
 * Gson reads the antrian_min and antrian_max JSON values into the nullable strings min and max.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class LiveAntrian2(

	@field:SerializedName("antrian_min")
	val min: String? = null,

	@field:SerializedName("antrian_max")
	val max: String? = null
)
