package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import io.reactivex.disposables.Disposable

/** The session user's visits in process (the token tells the server who asks). */
class HistoryProccessRepositoryImpl(private val apiClient: ApiClient) : HistoryProccessRepository {
    override fun getData(onResult: (status: Boolean, message: String, data: List<ListAppointmentItem>?) -> Unit): Disposable =
        apiClient.historyProccess().handleReply(onResult)
}
