/*
 * Loads appointment history through the repository and publishes it. event first carries a loading
 * message, then the repository's success flag and message, and data receives the items.
 */
package com.lorvotia.rsudsaragih.view.activities.history

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.list_appointment.ListAppointmentItem
import com.lorvotia.rsudsaragih.repository.HistoryDoneRepository

class HistoryDoneViewModel(private val repository: HistoryDoneRepository) : BaseViewModel() {

    val data = MutableLiveData<List<ListAppointmentItem>>()

    fun getHistory() {
        event.value = Events(true, message = "Mengambil data...")
        launch {
            repository.getData { success, message, items ->
                event.value = Events(false, success, message)
                // A null item list leaves data at its last value.
                if (items != null) {
                    data.value = items
                }
            }
        }
    }
}
