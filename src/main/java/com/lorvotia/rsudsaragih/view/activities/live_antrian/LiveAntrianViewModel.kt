/*
 * Loads two kinds of queue data from the repository. Both calls first set a loading event, then
 * launch the repository call. The callback sets an event with the success flag and message, and
 * stores a non-null result in data or data2. event comes from BaseViewModel, which observers use
 * to close dialogs and show messages.
 */
package com.lorvotia.rsudsaragih.view.activities.live_antrian

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.AntrianItem
import com.lorvotia.rsudsaragih.model.response.LiveAntrian2
import com.lorvotia.rsudsaragih.repository.LiveAntrianRepository

class LiveAntrianViewModel(private val repository: LiveAntrianRepository) : BaseViewModel() {

    val data = MutableLiveData<List<AntrianItem>>()
    val data2 = MutableLiveData<List<LiveAntrian2>>()

    fun getAntrian() {
        // The loading event is set before launch, so observers see loading before any result.
        event.value = Events(isLoading = true, message = "Mengambil data...")
        launch {
            repository.getData { succ, message, result ->
                event.value = Events(isLoading = false, isSuccess = succ, message = message)
                // A null result leaves the previous list in place, while the event still reports
                // the outcome.
                if (result != null) data.value = result
            }
        }
    }

    fun getAntrian2() {
        event.value = Events(isLoading = true, message = "Mengambil data...")
        launch {
            repository.getData2 { succ, message, result ->
                event.value = Events(isLoading = false, isSuccess = succ, message = message)
                // This is the same flow, but for data2, which the live queue screen reads.
                if (result != null) data2.value = result
            }
        }
    }

}
