/*
 * Holds a unit's id and nama as plain immutable values.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment.model

class Unit(val id: String, val nama: String)
