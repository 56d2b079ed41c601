/*
 * Gson payload holding two nullable lists, with the dataPasien entries reusing the Login response
 * model from the login package.
 */
package com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs

import com.google.gson.annotations.SerializedName
import com.lorvotia.rsudsaragih.model.response.login.Login

/**
 * Either list is null when its key is absent.
 */
data class DataBpjs(

    @SerializedName("dataRujukanBpjs")
    val dataRujukanBpjs: List<DataRujukanBpjs>? = null,

    @SerializedName("dataPasien")
    val dataPasien: List<Login>? = null
)
