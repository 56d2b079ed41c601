/*
 * Drives the add-user screen by calling AddUserRepository and publishing progress and results
 * through event.
 */
package com.lorvotia.rsudsaragih.view.activities.add_user

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.repository.AddUserRepository

class AddUserViewModel(private val addUserRepository: AddUserRepository) : BaseViewModel() {
    /** An old patient, found by its RM number. */
    fun register(param: HashMap<String, String>) {
        // Events(true, false) is posted before the request and replaced by Events(false,
        // isSuccess, message) when handleReply delivers the reply on the main thread. The
        // request's Disposable is handed to launch.
        event.value = Events(true, false)
        launch { addUserRepository.register(param) { isSuccess, message -> event.value = Events(false, isSuccess, message) } }
    }

    fun registerPasienBaru(param: HashMap<String, String>) {
        event.value = Events(true, false)
        launch { addUserRepository.registerPasienBaru(param) { isSuccess, message -> event.value = Events(false, isSuccess, message) } }
    }
}
