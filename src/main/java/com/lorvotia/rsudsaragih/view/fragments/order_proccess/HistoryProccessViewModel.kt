/*
 * Loads the session user's visits in process for OrderProccessFragment.
 */
package com.lorvotia.rsudsaragih.view.fragments.order_proccess

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import com.lorvotia.rsudsaragih.repository.HistoryProccessRepository

/** The session user's visits in process; the loading event has no isSuccess, as in HistoryDoneViewModel. */
class HistoryProccessViewModel(private val historyProccessRepository: HistoryProccessRepository) : BaseViewModel() {

    /**
     * Observed by OrderProccessFragment for its rows.
     */
    val data = MutableLiveData<List<ListAppointmentItem>>()

    fun getHistory() {
        event.value = Events(true, message = "Mengambil data...")
        launch {
            historyProccessRepository.getData { success, message, items ->
                event.value = Events(false, success, message)
                // Set after the result event, and only when non-null. So a failure keeps the last
                // list, and the fragment ends the shimmer before the rows show.
                if (items != null) data.value = items
            }
        }
    }
}
