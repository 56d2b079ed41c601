/*
 * Shows news items in a RecyclerView with a case-insensitive title search. It uses a compact
 * layout when place is "Home" and a full layout otherwise. setData fills the master list models,
 * while modelList is the list the adapter counts, binds and clicks on; modelList starts as the
 * same list object, so data set before any filtering shows directly. The filter builds a sublist
 * and publishResults swaps it into modelList. Taps go out through the clickEvent stream and carry
 * the item shown at that row.
 */
package com.lorvotia.rsudsaragih.view.activities.news

import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.remote.base
import com.lorvotia.rsudsaragih.model.response.NewsItem
import com.lorvotia.rsudsaragih.utils.getDateTimeAppointment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.Locale

/**
 * place is compared with the exact string "Home" in both onCreateViewHolder and bindModel, so the
 * inflated layout and the binding branch always agree.
 */
class NewsAdapter(val place:String) : RecyclerView.Adapter<NewsAdapter.IViewHolder>(), Filterable {

    /**
     * A PublishSubject replays nothing, so a tap reaches only the subscribers present at that
     * moment.
     */
    private val onClick = PublishSubject.create<NewsItem>()
    private var models: MutableList<NewsItem> = mutableListOf()
    /**
     * This is the same list object as models, not a copy, and an empty filter query sets it back
     * to that object.
     */
    var modelList = models
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {

        return if(place.equals("Home")) IViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_informasi_home, parent, false))
        else IViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_informasi, parent, false))
    }

    override fun getItemCount(): Int = modelList.size
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val query = constraint.toString()
                // An empty query returns the master list itself, which undoes any earlier filter;
                // otherwise filter returns a new list and models is left untouched. Both sides are
                // lowercased with Locale.ROOT, so matching does not change with the device
                // language.
                val filtered = if (query.isEmpty()) models
                else models
                    .filter {
                        it.JUDUL!!.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))
                    } as MutableList<NewsItem>

                // modelList is swapped only in publishResults, on the UI thread.
                return FilterResults().apply { values = filtered }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Only the reference is replaced, so models keeps every item for later queries.
                modelList = results!!.values as MutableList<NewsItem>
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        // Guards against binding from an empty list.
        if(modelList.size > 0){
            holder.bindModel(modelList[position])
        }
    }

    fun setData(data: List<NewsItem>) {
        if(models.size>=0) models.clear()
        // Items are added to models in place, so while modelList still refers to the same object,
        // the view shows the new data after the notify.
        models.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Exposes the subject only as an Observable, so callers can subscribe but cannot emit.
     */
    val clickEvent : Observable<NewsItem>
        get() = onClick

    inner class IViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        init {
            // layoutPosition is read at tap time, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener { onClick.onNext(modelList[layoutPosition]) }
        }

        fun bindModel(model: NewsItem){
            if(place.equals("Home")){
                Log.i("autolog",base+model.FOTO)
                try {
                    // Disk caching is off, so the image is fetched again once it leaves memory,
                    // and the placeholder shows until loading ends. An exception while starting
                    // the load is only logged, and the rest of the row is still bound.
                    Glide.with(itemView.context).load(base+model.FOTO)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.sample_detail_news_image)
                        .into(itemView.findViewById<ImageView>(R.id.imgNews))
                }catch (e:Exception){
                    Log.i("autolog","e: ${e.message}")
                }
                // The plain text is set first and then replaced by the HTML-parsed version. API 24
                // and up pass the legacy mode flag, and older versions use the one-argument form.
                itemView.findViewById<TextView>(R.id.textIsi).text = model.BERITA ?: ""
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.findViewById<TextView>(R.id.textIsi).text = Html.fromHtml(model.BERITA ?: "",Html.FROM_HTML_MODE_LEGACY)
                } else {
                    itemView.findViewById<TextView>(R.id.textIsi).text = Html.fromHtml(model.BERITA ?: "")
                }
                itemView.findViewById<TextView>(R.id.textJudulNews).text = model.JUDUL ?: ""
                // Falls back to the raw value when the date cannot be formatted
                try {
                    // Only the first 18 characters go to the formatter. A value shorter than that
                    // makes substring throw, which lands in the catch, as does any formatter
                    // failure.
                    itemView.findViewById<TextView>(R.id.textTgl).text =
                        if(model.CREATEDAT!=null) getDateTimeAppointment(model.CREATEDAT.substring(0,18)) else ""
                }catch (e:Exception){
                    itemView.findViewById<TextView>(R.id.textTgl).text = model.CREATEDAT ?: ""
                }
            }else{
                Log.i("autolog",base+model.FOTO)
                try {
                    Glide.with(itemView.context).load(base+model.FOTO)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.sample_detail_news_image)
                        .into(itemView.findViewById<ImageView>(R.id.imgNews))
                }catch (e:Exception){
                    Log.i("autolog","e: ${e.message}")
                }

                itemView.findViewById<TextView>(R.id.textIsi).text = model.BERITA ?: ""
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.findViewById<TextView>(R.id.textIsi).text = Html.fromHtml(model.BERITA ?: "",Html.FROM_HTML_MODE_LEGACY)
                } else {
                    itemView.findViewById<TextView>(R.id.textIsi).text = Html.fromHtml(model.BERITA ?: "")
                }
                itemView.findViewById<TextView>(R.id.textJudulNews).text = model.JUDUL ?: ""
                try {
                    // Unlike the Home branch, the whole timestamp is passed to the formatter.
                    itemView.findViewById<TextView>(R.id.textTgl).text =
                        if(model.CREATEDAT!=null) getDateTimeAppointment(model.CREATEDAT) else ""
                }catch (e:Exception){
                    itemView.findViewById<TextView>(R.id.textTgl).text = model.CREATEDAT ?: ""
                }
            }

        }
    }
}
