/*
 * Gson maps uppercase keys ID and ID_FIREBASE into nullable strings; missing keys stay null.
 */
package com.lorvotia.rsudsaragih.model.response

import com.google.gson.annotations.SerializedName

data class DataItemFirebase(

    @SerializedName("ID")
    val iD: String? = null,

    @SerializedName("ID_FIREBASE")
    val iDFIREBASE: String? = null
)
