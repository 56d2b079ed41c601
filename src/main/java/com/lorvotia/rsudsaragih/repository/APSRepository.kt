/*
 * Declares the data calls behind the APS flow. Each call takes a callback and returns the
 * Disposable of the request it starts, so a BaseViewModel can pass it to launch and have it
 * disposed when cleared. Every callback receives a success flag and a message, and the fetch calls
 * also receive nullable data. Unit here is the appointment screen's clinic model, so Kotlin's own
 * type is written as kotlin.Unit.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit
import io.reactivex.disposables.Disposable
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface APSRepository {
    fun getDataAPS(onResult: (isSuccess: Boolean, message: String, data: List<DataAPS>?) -> kotlin.Unit): Disposable
    fun getUnit(onResult: (isSuccess: Boolean, message: String, data: List<Unit>?) -> kotlin.Unit): Disposable
    fun getDokterUnit(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: List<DataItemDokter>?) -> kotlin.Unit): Disposable
    fun biayaAdmin(idDokter: String, onResult: (isSuccess: Boolean, message: String, data: APSSendItem?) -> kotlin.Unit): Disposable
    fun getGenose(noRM: String, flag: String, onResult: (isSuccess: Boolean, message: String, data: List<DataGenose>?) -> kotlin.Unit): Disposable
    fun save(data: AppointmentAPS, onResult: (isSuccess: Boolean, message: String) -> kotlin.Unit): Disposable
    /**
     * param holds the text parts and foto the image part, matching what uploadBuktiAps takes.
     */
    fun uploadFoto(param: HashMap<String, RequestBody>, foto: MultipartBody.Part, onResult: (isSuccess: Boolean, message: String) -> kotlin.Unit): Disposable
    fun getVerifGenose(idVisit: String, onResult: (isSuccess: Boolean, message: String, data: DataGenose?) -> kotlin.Unit): Disposable
}
