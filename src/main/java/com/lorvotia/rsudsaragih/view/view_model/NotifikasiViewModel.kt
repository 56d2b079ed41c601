/*
 * Requests three kinds of notification data from the repository and publishes each result to its
 * own LiveData. Each request first marks its event stream as loading, then runs the repository
 * call inside launch. The repository callback then clears loading and records success and message.
 * Data is posted only when it is non-null.
 */
package com.lorvotia.rsudsaragih.view.view_model

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf
import com.lorvotia.rsudsaragih.repository.NotifikasiRepository

class NotifikasiViewModel (private val repository: NotifikasiRepository): BaseViewModel (){

    /**
     * Keeps its last value when a later appointment call returns null data.
     */
    val notifikasiAppointment = MutableLiveData<String>()
    val notifikasiKlinikAnak =  MutableLiveData<String>()
    val notifikasiBannerPoliSyaraf =  MutableLiveData<ResponseBannerPoliSyaraf>()

    fun getAppointment(){
        event.value = Events(isLoading = true, isSuccess = null, message = "")
        launch {
            repository.notifikasiAppointment { isSuccess, message, data ->
                event.value = Events(isLoading = false, isSuccess = isSuccess, message = message)
                data?.let {
                    notifikasiAppointment.value = it
                }
            }
        }
    }

    fun getKlinikAnak() {
        // Reports on event2 rather than event, so this request's loading state stays apart from
        // the appointment request.
        event2.value = Events(isLoading = true, isSuccess = null, message = "")
        launch {
            repository.notifikasiKlinikAnak { isSuccess, message, data ->
                event2.value = Events(isLoading = false, isSuccess = isSuccess, message = message)
                data?.let {
                    notifikasiKlinikAnak.value = it
                }
            }
        }
    }

    fun getBannerPoliSyaraf(namaPasien: String, nomorRm: String) {
        // Non-null: the screen reads isSuccess!! on event3 and loads the doctors on false.
        event3.value = Events(isLoading = true, isSuccess = true, message = "")
        launch {
            repository.notifikasiBannerPoliSyaraf(namaPasien, nomorRm) { isSuccess, message, data ->
                event3.value = Events(isLoading = false, isSuccess = isSuccess, message = message)
                // With null data the previous banner stays, while event3 still carries the
                // returned isSuccess and message.
                data?.let {
                    notifikasiBannerPoliSyaraf.value = it
                }
            }
        }
    }
}
