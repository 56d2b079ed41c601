/*
 * Loads facility data from RawatInapRepository and exposes it through data, reporting progress and
 * outcome on the inherited event LiveData.
 */
package com.lorvotia.rsudsaragih.view.activities.rawat_inap

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas
import com.lorvotia.rsudsaragih.repository.RawatInapRepository

class RawatInapViewModel(private val repository: RawatInapRepository) : BaseViewModel() {
    val data = MutableLiveData<List<DataItemFasilitas>>()

    fun getInap(){
        // A loading event is set first and the repository callback then replaces it with the
        // outcome; data changes only for a non-null response, so a failed call keeps the previous
        // list.
        event.value = Events(true,null, "Mengambil data...")
        launch {
            repository.getData{isSuccess: Boolean?, message: String?, response: List<DataItemFasilitas>? ->
                event.value = Events(false,isSuccess,message)

                if (response != null){
                    data.value = response
                }
            }
        }
    }
}
