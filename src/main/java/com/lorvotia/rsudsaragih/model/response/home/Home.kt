/*
 * Gson-mapped holder of three nullable integers; the JSON key kamar_kosong fills kamarKosong, and
 * missing keys stay null.
 */
package com.lorvotia.rsudsaragih.model.response.home

import com.google.gson.annotations.SerializedName

data class Home(
    @SerializedName("dokter")
    val dokter: Int? = null,
    @SerializedName("antrian")
    val antrian: Int? = null,
    @SerializedName("kamar_kosong")
    val kamarKosong: Int? = null
)
