package com.lorvotia.rsudsaragih.view.fragments.profile

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.bpjs2.Data
import com.lorvotia.rsudsaragih.repository.ProfileRepository

/**
 * Saving the profile (event), the BPJS status line (check2: event3, data), the BPJS check that
 * fills a form (checkBpjs: eventBpjs, dataBpjs), logout (eventLogout) and deleting a user
 * (eventHapus). Loading events carry isSuccess false, as the screens read isSuccess!!; each
 * result event comes before its data.
 */
class ProfileViewModel(private val profileRepository: ProfileRepository) : BaseViewModel() {
    val eventBpjs = MutableLiveData<Events>()
    val eventLogout = MutableLiveData<Events>()
    val eventHapus = MutableLiveData<Events>()
    val data = MutableLiveData<Data>()
    val dataBpjs = MutableLiveData<Data>()

    /** statusUser ("slave" for an added user) is sent as status_user. */
    fun save(param: HashMap<String, String>, statusUser: String?) {
        param["status_user"] = statusUser ?: ""
        event.value = Events(true, false)
        launch {
            profileRepository.save(param) { isSuccess, message -> event.value = Events(false, isSuccess, message) }
        }
    }

    fun logout(id: String) {
        eventLogout.value = Events(true, false)
        launch {
            profileRepository.logout(hashMapOf("id" to id)) { isSuccess, message ->
                eventLogout.value = Events(false, isSuccess, message)
            }
        }
    }

    fun hapus(id: String) {
        eventHapus.value = Events(true, false)
        launch {
            profileRepository.hapus(hashMapOf("id" to id)) { isSuccess, message ->
                eventHapus.value = Events(false, isSuccess, message)
            }
        }
    }

    fun checkBpjs(noBpjs: String) {
        eventBpjs.value = Events(true, false)
        launch {
            profileRepository.checkBpjs(noBpjs) { isSuccess, message, data ->
                eventBpjs.value = Events(false, isSuccess, message)
                if (isSuccess && data != null) dataBpjs.value = data
            }
        }
    }

    /** The status check alone: a failure's message becomes the status line. */
    fun check2(noBpjs: String) {
        event3.value = Events(true, false)
        launch {
            profileRepository.checkBpjs(noBpjs) { isSuccess, message, data ->
                event3.value = Events(false, isSuccess, if (isSuccess) null else message)
                if (isSuccess && data != null) this.data.value = data
            }
        }
    }
}
