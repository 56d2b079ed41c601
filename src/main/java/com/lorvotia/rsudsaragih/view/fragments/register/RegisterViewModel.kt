/*
 * Runs the registration calls for the register dialog. Each method first posts a loading
 * Events(true, null, null). It then launches a repository save through the base class's launch and
 * posts Events(false, isSuccess, message) from the save's callback.
 */
package com.lorvotia.rsudsaragih.view.fragments.register

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.repository.RegisterRepository

class RegisterViewModel(
    private val repository: RegisterRepository
): BaseViewModel() {
    fun register(param: HashMap<String, String>)
    {
        // Start Loading
        event.value = Events(true, null, null)

        launch {
            // The third callback value is ignored; only the flag and message reach the event.
            repository.saveData(param) {
                isSuccess, message, _ ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }

    fun registerBaru(param: HashMap<String, String>)
    {
        // Start Loading
        event.value = Events(true, null, null)

        launch {
            repository.saveDataReg(param) {
                    isSuccess, message ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }

    /**
     * The register fragment calls this variant; it differs from registerBaru only in which
     * repository method it calls.
     */
    fun registerPasienBaru(param: HashMap<String, String>)
    {
        // Start Loading
        event.value = Events(true, null, null)

        launch {
            repository.saveDataPenggunaBaru(param) {
                    isSuccess, message ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }
}
