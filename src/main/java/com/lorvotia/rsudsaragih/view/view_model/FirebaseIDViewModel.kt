package com.lorvotia.rsudsaragih.view.view_model

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.repository.FirebaseIDRepository

/**
 * Sends this device's messaging token with the user's id (see utils.paramFire), so the server can
 * send that user push messages.
 */
class FirebaseIDViewModel(private val firebaseIDRepository: FirebaseIDRepository) : BaseViewModel() {

    fun send(param: HashMap<String, String>) {
        event.value = Events(true)
        launch {
            firebaseIDRepository.send(param) { isSuccess, message, _ ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }
}
