/*
 * Fetches bed availability from KamarKosongRepository and reports through event (loading first,
 * then the outcome) and data (the items).
 */
package com.lorvotia.rsudsaragih.view.activities.kamar_kosong

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.DataItemKamarKosong
import com.lorvotia.rsudsaragih.repository.KamarKosongRepository

class KamarKosongViewModel(private val repository: KamarKosongRepository) : BaseViewModel() {
    val data = MutableLiveData<List<DataItemKamarKosong>>()

    fun loadData() {
        event.value = Events(true, null, "Mengambil data...")
        launch {
            // Each result replaces event, but data is set only when the repository returns a list,
            // so a failure leaves the last list in place.
            repository.getData { isSuccess, message, data ->
                event.value = Events(false, isSuccess, message)
                if (data != null) this@KamarKosongViewModel.data.value = data
            }
        }
    }
}
