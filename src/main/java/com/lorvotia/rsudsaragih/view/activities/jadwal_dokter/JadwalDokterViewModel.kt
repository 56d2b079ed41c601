/*
 * Loads the doctor schedule for JadwalDokterActivity through event and data.
 */
package com.lorvotia.rsudsaragih.view.activities.jadwal_dokter

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter
import com.lorvotia.rsudsaragih.repository.JadwalDokterRepository

class JadwalDokterViewModel(private val jadwalDokterRepository: JadwalDokterRepository) : BaseViewModel() {
    val data = MutableLiveData<List<DataItemJadwalDokter>>()

    fun loadData() {
        // A null isSuccess marks loading, which the activity's observer skips.
        event.value = Events(true, null, "Mengambil data...")
        launch {
            jadwalDokterRepository.getData { isSuccess, message, data ->
                event.value = Events(false, isSuccess, message)
                if (data != null) this.data.value = data
            }
        }
    }
}
