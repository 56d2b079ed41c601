package com.lorvotia.rsudsaragih.view.activities.appointment

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi
import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.repository.AppointmentRepository
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit

/**
 * event: saving a visit, and cancelling one (DetailActivity); event2: clinics; event3: doctors.
 * eventCancel is observed by the visit forms, which cancel nothing. Loading events carry isSuccess
 * false and no message, as the screens read `isSuccess!!` and show a result only with a message.
 */
class AppointmentViewModel(private val appointmentRepository: AppointmentRepository) : BaseViewModel() {
    val eventCancel = MutableLiveData<Events>()
    val data = MutableLiveData<List<Unit>>()
    val dataDokter = MutableLiveData<List<DataItemDokter>>()
    val dataAsuransi = MutableLiveData<List<DataItemAsuransi>>()

    fun getUnit() {
        event2.value = Events(true, false)
        launch {
            appointmentRepository.getUnit { status, message, list ->
                if (list != null) data.value = list
                event2.value = Events(false, status, message)
            }
        }
    }

    /** Failures are told on event2 (the clinics' channel); the list loads without a loading event. */
    fun asuransi() {
        launch {
            appointmentRepository.asuransi { status, message, list ->
                if (list != null) dataAsuransi.value = list else event2.value = Events(false, status, message)
            }
        }
    }

    fun getDokterUnit(param: HashMap<String, String>) {
        event3.value = Events(true, false)
        launch {
            appointmentRepository.getDokterUnit(param) { status, message, list ->
                if (list != null) dataDokter.value = list
                event3.value = Events(false, status, message)
            }
        }
    }

    fun save(param: HashMap<String, String>) {
        event.value = Events(true, false)
        launch {
            appointmentRepository.save(param) { status, message ->
                event.value = Events(false, status, message)
            }
        }
    }

    fun batal(param: HashMap<String, String>) {
        event.value = Events(true, false)
        launch {
            appointmentRepository.batal(param) { status, message ->
                event.value = Events(false, status, message)
            }
        }
    }
}
