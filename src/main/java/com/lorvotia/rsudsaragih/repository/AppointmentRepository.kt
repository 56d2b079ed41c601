/*
 * Declares the appointment calls: the unit list, the doctors of a unit, the insurance list, and
 * save and batal for an appointment. Each returns a Disposable for the pending request and reports
 * a status flag, a message and, for the lookups, nullable data.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi
import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit
import io.reactivex.disposables.Disposable

interface AppointmentRepository {
    /**
     * Unit here is the imported appointment model class, so every callback spells out kotlin.Unit
     * as its return type.
     */
    fun getUnit(onResult: (status: Boolean, message: String, data: List<Unit>?) -> kotlin.Unit): Disposable
    fun getDokterUnit(param: HashMap<String, String>, onResult: (status: Boolean, message: String, data: List<DataItemDokter>?) -> kotlin.Unit): Disposable
    fun asuransi(onResult: (status: Boolean, message: String, data: List<DataItemAsuransi>?) -> kotlin.Unit): Disposable
    fun save(param: HashMap<String, String>, onResult: (status: Boolean, message: String) -> kotlin.Unit): Disposable
    fun batal(param: HashMap<String, String>, onResult: (status: Boolean, message: String) -> kotlin.Unit): Disposable
}
