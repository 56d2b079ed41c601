/*
 * Declares one parameterless fetch of ListAppointmentItem records, returning a Disposable so the
 * caller can cancel the pending request.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import io.reactivex.disposables.Disposable

interface HistoryDoneRepository {
    fun getData(onResult: (status: Boolean, message: String, data: List<ListAppointmentItem>?) -> Unit): Disposable
}
