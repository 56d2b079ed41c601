/*
 * Lists the account's users by nama, with a delete button on each row that feeds clickEventDel.
 */
package com.lorvotia.rsudsaragih.view.activities.appointment

import android.view.View
import android.widget.Button
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.model.response.login.Login
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The account's users; with showDelete each row also has a delete button (clickEventDel). */
class ListPenggunaAdapter(private val showDelete: Boolean) : PilihAdapter<Login>({ it.nama }) {

    private val onDelete = PublishSubject.create<Login>()
    // Outside this class it is only an Observable, so callers can subscribe but not emit; clicks
    // made before subscribing are lost.
    val clickEventDel: Observable<Login> = onDelete

    override fun bind(itemView: View, model: Login) {
        super.bind(itemView, model)
        val hapus = itemView.findViewById<Button>(R.id.btnHapusItem)
        hapus.visibility = if (showDelete) View.VISIBLE else View.GONE
        // The listener is set on every bind, so a recycled row emits its current item.
        hapus.setOnClickListener { onDelete.onNext(model) }
    }
}
