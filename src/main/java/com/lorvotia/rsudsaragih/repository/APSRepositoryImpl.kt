/*
 * Implements APSRepository by sending each request to one ApiClient endpoint through handleReply.
 * handleReply runs the request on the io scheduler and calls onResult on the main thread. Every
 * method returns that Disposable so the caller can cancel the request. Lookups pass the reply data
 * on unchanged, while save and uploadFoto drop it and report only status and message.
 */
package com.lorvotia.rsudsaragih.repository

import com.google.gson.Gson
import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.utils.mapper.getUnits
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit
import io.reactivex.disposables.Disposable
import okhttp3.MultipartBody
import okhttp3.RequestBody

class APSRepositoryImpl(private val apiClient: ApiClient) : APSRepository {
    override fun getDataAPS(onResult: (isSuccess: Boolean, message: String, data: List<DataAPS>?) -> kotlin.Unit): Disposable =
        apiClient.tarifAps().handleReply(onResult)

    /**
     * getUnits converts the raw unit reply into the appointment Unit model; on failure data is
     * null, so ?.let skips the conversion and onResult gets null.
     */
    override fun getUnit(onResult: (isSuccess: Boolean, message: String, data: List<Unit>?) -> kotlin.Unit): Disposable =
        apiClient.unit().handleReply { isSuccess, message, data -> onResult(isSuccess, message, data?.let { getUnits(it) }) }

    override fun getDokterUnit(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: List<DataItemDokter>?) -> kotlin.Unit): Disposable =
        apiClient.dokterUnit(param).handleReply(onResult)

    override fun biayaAdmin(idDokter: String, onResult: (isSuccess: Boolean, message: String, data: APSSendItem?) -> kotlin.Unit): Disposable =
        apiClient.biayaAdminAps(idDokter).handleReply(onResult)

    override fun getGenose(noRM: String, flag: String, onResult: (isSuccess: Boolean, message: String, data: List<DataGenose>?) -> kotlin.Unit): Disposable =
        apiClient.genose(noRM, flag).handleReply(onResult)

    /**
     * A new Gson instance turns the whole AppointmentAPS into one JSON string, which is the only
     * argument simpanAps receives.
     */
    override fun save(data: AppointmentAPS, onResult: (isSuccess: Boolean, message: String) -> kotlin.Unit): Disposable =
        apiClient.simpanAps(Gson().toJson(data)).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    /**
     * param carries the text parts and foto the file part of one multipart upload to
     * uploadBuktiAps.
     */
    override fun uploadFoto(param: HashMap<String, RequestBody>, foto: MultipartBody.Part, onResult: (isSuccess: Boolean, message: String) -> kotlin.Unit): Disposable =
        apiClient.uploadBuktiAps(param, foto).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    override fun getVerifGenose(idVisit: String, onResult: (isSuccess: Boolean, message: String, data: DataGenose?) -> kotlin.Unit): Disposable =
        apiClient.verifGenose(idVisit).handleReply(onResult)
}
