/*
 * Backs the APS screens. Each method posts a loading event and calls the repository inside launch.
 * In the callback it first publishes any non-null data, then the result event on that call's
 * channel, so observers of the data already have it when the result arrives. Null data leaves the
 * previous value in place.
 */
package com.lorvotia.rsudsaragih.view.activities.aps

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.DataItemDokter
import com.lorvotia.rsudsaragih.model.response.aps.APSSendItem
import com.lorvotia.rsudsaragih.model.response.aps.AppointmentAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataAPS
import com.lorvotia.rsudsaragih.model.response.aps.DataGenose
import com.lorvotia.rsudsaragih.repository.APSRepository
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit as Klinik
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * event: saving a registration and sending the proof; event2: clinics, a patient's records and
 * their verification; event4: doctors; event5: tariffs; event6: the admin fee. The screens that
 * read `isSuccess!!` (event2, event5) get a false isSuccess without message while loading; event
 * and event6 have none then, as their screens treat a false one as a failure.
 */
class APSViewModel(private val apsRepository: APSRepository) : BaseViewModel() {
    val event4 = MutableLiveData<Events>()
    val event5 = MutableLiveData<Events>()
    val event6 = MutableLiveData<Events>()
    /**
     * The tariff list, filled by getDataAPS.
     */
    val dataAPS = MutableLiveData<List<DataAPS>>()
    val dataUnit = MutableLiveData<List<Klinik>>()
    val dataDokter = MutableLiveData<List<DataItemDokter>>()
    /**
     * The admin fee of the doctor passed to biayaAdmin.
     */
    val dataAdmin = MutableLiveData<APSSendItem>()
    /**
     * A patient's records, from getGenose.
     */
    val dataGenose = MutableLiveData<List<DataGenose>>()
    /**
     * The single record returned by getVerifGenose.
     */
    val verifGenose = MutableLiveData<DataGenose>()

    fun getDataAPS() {
        event5.value = Events(true, false)
        launch {
            apsRepository.getDataAPS { isSuccess, message, data ->
                if (data != null) dataAPS.value = data
                event5.value = Events(false, isSuccess, message)
            }
        }
    }

    fun getUnit() {
        // getUnit, getGenose and getVerifGenose all report on event2, so when two of them run at
        // once an observer cannot tell which result it got.
        event2.value = Events(true, false)
        launch {
            apsRepository.getUnit { isSuccess, message, data ->
                if (data != null) dataUnit.value = data
                event2.value = Events(false, isSuccess, message)
            }
        }
    }

    fun getDokterUnit(param: HashMap<String, String>) {
        event4.value = Events(true, false)
        launch {
            // The param map goes to the repository unchanged.
            apsRepository.getDokterUnit(param) { isSuccess, message, data ->
                if (data != null) dataDokter.value = data
                event4.value = Events(false, isSuccess, message)
            }
        }
    }

    fun biayaAdmin(idDokter: String) {
        event6.value = Events(true)
        launch {
            // idDokter selects whose fee comes back into dataAdmin.
            apsRepository.biayaAdmin(idDokter) { isSuccess, message, data ->
                if (data != null) dataAdmin.value = data
                event6.value = Events(false, isSuccess, message)
            }
        }
    }

    fun getGenose(noRM: String, flag: String) {
        event2.value = Events(true, false)
        launch {
            // noRM and flag go straight to the repository; the records land in dataGenose before
            // event2 carries the result.
            apsRepository.getGenose(noRM, flag) { isSuccess, message, data ->
                if (data != null) dataGenose.value = data
                event2.value = Events(false, isSuccess, message)
            }
        }
    }

    fun save(data: AppointmentAPS) {
        event.value = Events(true)
        launch {
            // save and uploadFoto share event, so a save and an upload running together report on
            // the same channel.
            apsRepository.save(data) { isSuccess, message ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }

    /**
     * param holds the text parts of the upload and foto holds the file part.
     */
    fun uploadFoto(param: HashMap<String, RequestBody>, foto: MultipartBody.Part) {
        event.value = Events(true)
        launch {
            apsRepository.uploadFoto(param, foto) { isSuccess, message ->
                event.value = Events(false, isSuccess, message)
            }
        }
    }

    fun getVerifGenose(idVisit: String) {
        event2.value = Events(true, false)
        launch {
            // The verified record replaces verifGenose only when the server returns one.
            apsRepository.getVerifGenose(idVisit) { isSuccess, message, data ->
                if (data != null) verifGenose.value = data
                event2.value = Events(false, isSuccess, message)
            }
        }
    }
}
