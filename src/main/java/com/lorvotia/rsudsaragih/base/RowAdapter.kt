package com.lorvotia.rsudsaragih.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Rows of one layout filled by bind; a tap emits the row's item and leaves its index in position. */
open class RowAdapter<T>(private val layout: Int, private val bind: (View, T) -> Unit) :
    RecyclerView.Adapter<RowAdapter<T>.IViewHolder>() {

    private val onClick = PublishSubject.create<T>()
    private val models = mutableListOf<T>()
    val clickEvent: Observable<T> = onClick
    var position = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder =
        IViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) = bind(holder.itemView, models[position])

    fun setData(data: List<T>) {
        models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() = setData(emptyList())

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                this@RowAdapter.position = layoutPosition
                onClick.onNext(models[layoutPosition])
            }
        }
    }
}
