/*
 * Loads the picker lists from MasterDataRepository into LiveData. Each loader runs inside launch,
 * and the repository callback drops null items before posting the rest to that loader's own
 * LiveData. Only kelurahan also drives event: it is set to loading before the call and to the
 * outcome inside the callback. The other loaders ignore the success flag and the message, so a
 * failed load leaves the old list in place.
 */
package com.lorvotia.rsudsaragih.view.view_model

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.DataItemKelurahan
import com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan
import com.lorvotia.rsudsaragih.model.response.DataItemPendidikan
import com.lorvotia.rsudsaragih.model.response.DataItemSukuRas
import com.lorvotia.rsudsaragih.repository.MasterDataRepository

/**
 * The pickers' lists. Only the village search reports on event (AddUserActivity's search dialog
 * shows its loading and failures); the other lists just keep their last good data.
 */
class MasterDataViewModel(private val masterDataRepository: MasterDataRepository) : BaseViewModel() {
    val dataPekerjaan = MutableLiveData<List<DataItemPekerjaan>>()
    val dataPendidikan = MutableLiveData<List<DataItemPendidikan>>()
    val dataSukuRas = MutableLiveData<List<DataItemSukuRas>>()
    /**
     * dataAgama holds DataItemPekerjaan items, the same item type as dataPekerjaan.
     */
    val dataAgama = MutableLiveData<List<DataItemPekerjaan>>()
    val dataKelurahan = MutableLiveData<List<DataItemKelurahan>>()

    fun pekerjaan() = launch { masterDataRepository.pekerjaan { _, _, data -> data?.let { dataPekerjaan.value = it.filterNotNull() } } }

    fun pendidikan() = launch { masterDataRepository.pendidikan { _, _, data -> data?.let { dataPendidikan.value = it.filterNotNull() } } }

    fun sukuras() = launch { masterDataRepository.sukuras { _, _, data -> data?.let { dataSukuRas.value = it.filterNotNull() } } }

    fun agama() = launch { masterDataRepository.agama { _, _, data -> data?.let { dataAgama.value = it.filterNotNull() } } }

    fun kelurahan(nama: String) {
        // Set before launch, so the loading state is visible before any result arrives.
        event.value = Events(true)
        launch {
            masterDataRepository.kelurahan(nama) { isSuccess, message, data ->
                event.value = Events(false, isSuccess, message)
                // A null data keeps the previous villages, while a non-null list made only of
                // nulls becomes an empty list.
                data?.let { dataKelurahan.value = it.filterNotNull() }
            }
        }
    }
}
