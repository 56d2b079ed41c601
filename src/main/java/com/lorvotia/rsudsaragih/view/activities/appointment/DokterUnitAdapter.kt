/*
 * Pick list of doctors, each row showing and filtered by NAMADOKTER.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import com.lorvotia.rsudsaragih.model.response.DataItemDokter

class DokterUnitAdapter : PilihAdapter<DataItemDokter>({ it.NAMADOKTER })
