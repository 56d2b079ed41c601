/*
 * Pick list of clinics, each row showing and filtered by nama.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit

class UnitAdapter : PilihAdapter<Unit>({ it.nama })
