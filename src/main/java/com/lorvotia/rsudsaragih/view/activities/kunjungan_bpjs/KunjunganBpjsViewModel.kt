/*
 * Holds BPJS visit data for a screen and reports request progress through the inherited event
 * LiveData. getData and sendData both post a loading event, run the repository call inside launch,
 * and post a finished event with the repository's success flag and message from its callback. Only
 * getData stores returned items in data.
 */
package com.lorvotia.rsudsaragih.view.activities.kunjungan_bpjs

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataBpjs
import com.lorvotia.rsudsaragih.repository.KunjunganBpjsRepository

class KunjunganBpjsViewModel(
    private val repository: KunjunganBpjsRepository
): BaseViewModel() {

    val data = MutableLiveData<List<DataBpjs>>()

    fun getData(param : HashMap<String, String>) {
        event.value = Events(true, message = "Mengambil data...")
        launch {
            repository.getData(param) { isSuccess, message, items ->
                event.value = Events(false, isSuccess, message)
                // A null item list leaves the previous value in data, so observers keep showing
                // the older list after a failed fetch.
                if (items != null) data.value = items
            }
        }
    }

    fun sendData(param : HashMap<String, String>) {
        event.value = Events(true, message = "Mengambil data...")
        launch {
            // The callback's third value is ignored, so saving never updates data.
            repository.saveData(param) { isSuccess, message, _ ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }


}
