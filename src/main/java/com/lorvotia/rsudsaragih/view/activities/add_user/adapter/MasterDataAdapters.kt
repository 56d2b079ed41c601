package com.lorvotia.rsudsaragih.view.activities.add_user.adapter

import com.lorvotia.rsudsaragih.model.response.DataItemKelurahan
import com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan
import com.lorvotia.rsudsaragih.model.response.DataItemPendidikan
import com.lorvotia.rsudsaragih.model.response.DataItemSukuRas
import com.lorvotia.rsudsaragih.view.activities.appointment.PilihAdapter

// The pickers' lists of master data, shown by name; the search box filters them by name.

class PekerjaanAdapter : PilihAdapter<DataItemPekerjaan>({ it.nAMA })

class PendidikanAdapter : PilihAdapter<DataItemPendidikan>({ it.nAMA })

class SukuRasAdapter : PilihAdapter<DataItemSukuRas>({ it.nAMA })

/** Religions come as DataItemPekerjaan (MasterDataRepository.agama). */
class AgamaAdapter : PilihAdapter<DataItemPekerjaan>({ it.nAMA })

/** Villages are searched on the server; clear() empties the list while a search loads. */
class KelurahanAdapter : PilihAdapter<DataItemKelurahan>({ it.nAMA })
