package com.lorvotia.rsudsaragih.view.view_model

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf
import com.lorvotia.rsudsaragih.repository.NotifikasiRepository

/**
 * Each call reports progress through a shared event stream and its result through its own LiveData
 * field.
 */
class NotifikasiViewModel (private val repository: NotifikasiRepository): BaseViewModel (){

    val notifkasiAppointment = MutableLiveData<String>()
    val notifkasiKlinikAnak =  MutableLiveData<String>()
    val notifkasiBannerPoliSyaraf =  MutableLiveData<ResponseBannerPoliSyaraf>()

    fun getAppointment(){
        // Loading is posted before the coroutine starts, so observers see it even if the request
        // returns at once.
        event.value = Events(isLoading = true, isSuccess = null, message = "")
        launch {
            repository.notifikasiAppointment { isError, message, data ->
                event.value = Events(isLoading = false, isSuccess = isError, message = message)
                // On a null payload the previous value stays, and observers learn of the failure
                // only through the event.
                data?.let {
                    notifkasiAppointment.value = it
                }
            }
        }
    }

    fun getKlinikAnak() {
        event2.value = Events(isLoading = true, isSuccess = null, message = "")
        launch {
            repository.notifikasiKlinikAnak { isError, message, data ->
                event2.value = Events(isLoading = false, isSuccess = isError, message = message)
                data?.let {
                    notifkasiKlinikAnak.value = it
                }
            }
        }
    }

    fun getBannerPoliSyaraf(namaPasien: String, nomorRm: String) {
        // Non-null: the screen reads isSuccess!! on event3 and loads the doctors on false.
        event3.value = Events(isLoading = true, isSuccess = true, message = "")
        launch {
            repository.notifikasiBannerPoliSyaraf(namaPasien, nomorRm) { isError, message, data ->
                event3.value = Events(isLoading = false, isSuccess = isError, message = message)
                data?.let {
                    notifkasiBannerPoliSyaraf.value = it
                }
            }
        }
    }
}
