/*
 * Looks up an old patient for PasienLamaActivity.
 */
package com.lorvotia.rsudsaragih.view.fragments.pasien_lama

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem
import com.lorvotia.rsudsaragih.repository.PasienLamaRepository

class PasienLamaViewModel(private val pasienLamaRepository: PasienLamaRepository) : BaseViewModel() {
    /** The patients found; an empty list when none matches. */
    val data = MutableLiveData<List<PasienItem>>()

    fun getPasien(param: HashMap<String, String>) {
        // isLoading true drives the activity's search dialog.
        event.value = Events(true)
        launch {
            pasienLamaRepository.getData(param) { isSuccess, message, data ->
                event.value = Events(false, isSuccess, message)
                if (data != null) this.data.value = data
            }
        }
    }
}
