package com.lorvotia.rsudsaragih.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Rows of one layout filled by bind; a tap emits the row's item and leaves its index in position.
 * modelList is what shows: every item, or those a subclass's filter kept.
 */
open class RowAdapter<T>(private val layout: Int, private val bindRow: (View, T) -> Unit) :
    RecyclerView.Adapter<RowAdapter<T>.IViewHolder>() {

    private val onClick = PublishSubject.create<T>()
    protected val models = mutableListOf<T>()
    var modelList: List<T> = models
    val clickEvent: Observable<T> = onClick
    var position = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder =
        IViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: IViewHolder, position: Int) = bind(holder.itemView, modelList[position])

    open fun bind(itemView: View, model: T) = bindRow(itemView, model)

    fun setData(data: List<T>) {
        models.clear()
        models.addAll(data)
        modelList = models
        notifyDataSetChanged()
    }

    fun clear() = setData(emptyList())

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                this@RowAdapter.position = layoutPosition
                onClick.onNext(modelList[layoutPosition])
            }
        }
    }
}
