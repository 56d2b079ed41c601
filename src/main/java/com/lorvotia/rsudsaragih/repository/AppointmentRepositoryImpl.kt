/*
 * Implements AppointmentRepository with one ApiClient call per method, each run through
 * handleReply so the request runs on the io scheduler and onResult fires on the main thread.
 * Lookups forward the reply data, while save and batal ignore it and report only status and
 * message.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi
import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.utils.mapper.getUnits
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit
import io.reactivex.disposables.Disposable

class AppointmentRepositoryImpl(private val apiClient: ApiClient) : AppointmentRepository {
    /**
     * getUnits converts the raw unit reply into the appointment Unit model; when the call fails
     * data is null and ?.let skips the conversion.
     */
    override fun getUnit(onResult: (status: Boolean, message: String, data: List<Unit>?) -> kotlin.Unit): Disposable =
        apiClient.unit().handleReply { status, message, data -> onResult(status, message, data?.let { getUnits(it) }) }

    override fun getDokterUnit(param: HashMap<String, String>, onResult: (status: Boolean, message: String, data: List<DataItemDokter>?) -> kotlin.Unit): Disposable =
        apiClient.dokterUnit(param).handleReply(onResult)

    override fun asuransi(onResult: (status: Boolean, message: String, data: List<DataItemAsuransi>?) -> kotlin.Unit): Disposable =
        apiClient.asuransi().handleReply(onResult)

    override fun save(param: HashMap<String, String>, onResult: (status: Boolean, message: String) -> kotlin.Unit): Disposable =
        apiClient.simpanAppointment(param).handleReply { status, message, _ -> onResult(status, message) }

    override fun batal(param: HashMap<String, String>, onResult: (status: Boolean, message: String) -> kotlin.Unit): Disposable =
        apiClient.batalAppointment(param).handleReply { status, message, _ -> onResult(status, message) }
}
