package com.lorvotia.rsudsaragih.view.activities.aps

/** The services of an APS record, shown as the registration screen shows the chosen ones. */
class LayananAPSAdapter : TarifAdapter()
