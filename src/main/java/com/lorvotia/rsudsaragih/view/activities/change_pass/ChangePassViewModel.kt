/*
 * Posts a loading event, then runs the repository's saveData in a coroutine and posts a finished
 * event with its success flag and message; the returned data is not used.
 */
package com.lorvotia.rsudsaragih.view.activities.change_pass

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.repository.UpdatePassRepository

class ChangePassViewModel(private val repository: UpdatePassRepository) : BaseViewModel(){

    fun hitApi(param: HashMap<String, String>) {
        event.value = Events(true, null, null)
        launch {
            repository.saveData(param) { isSuccess, message, data ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }

}
