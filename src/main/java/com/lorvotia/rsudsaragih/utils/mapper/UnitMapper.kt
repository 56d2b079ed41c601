/*
 * Converts network UnitItem records into the appointment screen's Unit model, keeping ID_UNIT and
 * NAMAUNIT and the list order, so an empty input gives an empty list.
 */
package com.lorvotia.rsudsaragih.utils.mapper

import com.lorvotia.rsudsaragih.model.response.unit.UnitItem
import com.lorvotia.rsudsaragih.view.activities.appointment.model.Unit

fun getUnit(unit: UnitItem): Unit {
    return Unit(
        unit.ID_UNIT,
        unit.NAMAUNIT
    )
}
fun getUnits(listItem: List<UnitItem>): List<Unit> {
    val units: ArrayList<Unit> = ArrayList()
    for (item in listItem) {
        units.add(getUnit(item))
    }
    return units
}
