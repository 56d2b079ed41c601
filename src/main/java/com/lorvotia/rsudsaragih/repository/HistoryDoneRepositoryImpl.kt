package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import io.reactivex.disposables.Disposable

/** The session user's visits done or cancelled (the token tells the server who asks). */
class HistoryDoneRepositoryImpl(private val apiClient: ApiClient) : HistoryDoneRepository {
    override fun getData(onResult: (status: Boolean, message: String, data: List<ListAppointmentItem>?) -> Unit): Disposable =
        apiClient.historyDone().handleReply(onResult)
}
