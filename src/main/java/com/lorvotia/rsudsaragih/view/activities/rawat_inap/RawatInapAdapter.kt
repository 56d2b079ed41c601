/*
 * Binds a list of facilities to item_fasilitas rows and reports row taps as an RxJava stream.
 * setData replaces the contents of the single backing list and redraws every row. Each holder's
 * click listener pushes the tapped item into a PublishSubject, exposed only as an Observable
 * through clickEvent. Rows load the photo with Glide from base plus the item's path and render the
 * description as HTML.
 */
package com.lorvotia.rsudsaragih.view.activities.rawat_inap

import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.remote.base
import com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.item_fasilitas.view.*

class RawatInapAdapter : RecyclerView.Adapter<RawatInapAdapter.IViewHolder>() {
    // Backing list; modelList starts as this same instance, so what setData puts here is what the
    // row count and bindings read.
    private var models: MutableList<DataItemFasilitas>
    // A PublishSubject delivers each tap only to subscribers present at that moment; nothing is
    // replayed later.
    private val onClick = PublishSubject.create<DataItemFasilitas>()

    init {
        models = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fasilitas, parent, false)
        return IViewHolder(view)
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (modelList.size>0){
            holder.bindModel(modelList[position])

        }
    }

    // Assigning another list here detaches it from models, after which setData no longer changes
    // what is shown.
    var modelList: List<DataItemFasilitas> = models
        set(value) {
            field = value
        }

    val clickEvent: Observable<DataItemFasilitas> = onClick

    fun setData(data: List<DataItemFasilitas>) {
        // Every call empties models and then adds data's items to it, so models never becomes data
        // itself.
        if (models.size >= 0) models.clear()
        models.addAll(data)
        notifyDataSetChanged()
    }


    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // layoutPosition picks the item for the row as currently laid out, and that item
                // is emitted to clickEvent subscribers.
                onClick.onNext(modelList[layoutPosition])
            }
        }

        fun bindModel(model: DataItemFasilitas) {
            with(itemView) {
                try {
                    // DiskCacheStrategy.NONE keeps nothing on disk, so a photo no longer in memory
                    // is fetched again; the placeholder shows until it arrives.
                    Glide.with(context)
                        .load(base + model.foto)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_igd)
                        .into(imgNews)
                } catch (e: Exception) {
                    Log.i("autolog","e: ${e.message}")
                }

                textTgl.visibility = View.GONE
                textJudulNews.text = model.namaFasilitas
                // API 24 and above pass the legacy mode flag, and older versions use the
                // one-argument fromHtml. A null description renders as the text "null".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textIsi.text =
                        Html.fromHtml(model.keterangan.toString(), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    textIsi.text = Html.fromHtml(model.keterangan.toString())
                }
            }
        }
    }
}
