/*
 * Pick list of insurers, each row showing and filtered by nAMA.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import com.lorvotia.rsudsaragih.model.response.DataItemAsuransi

class AsuransiAdapter : PilihAdapter<DataItemAsuransi>({ it.nAMA })
