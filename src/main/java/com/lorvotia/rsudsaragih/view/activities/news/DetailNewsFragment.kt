/*
 * Shows one news item as a full-screen dialog. The caller hands over the item through setData
 * before showing the dialog, and onViewCreated fills the image, title, date and HTML body from it.
 * The item is turned into Gson JSON under the "data" key of the saved state, so a recreated dialog
 * can rebuild its view. Opening the dialog also resets the stored notification type in
 * SessionPref.
 */
package com.lorvotia.rsudsaragih.view.activities.news

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.data.local.SessionPref
import com.lorvotia.rsudsaragih.data.remote.getBase
import com.lorvotia.rsudsaragih.model.response.NewsItem
import com.lorvotia.rsudsaragih.utils.getDateTimeAppointment

class DetailNewsFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_full)
        // A dialog the fragment manager recreates, after a rotation, gets its item back here.
        savedInstanceState?.getString("data")?.let { data = Gson().fromJson(it, NewsItem::class.java) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "data" key that onCreate reads back after recreation.
        outState.putString("data", Gson().toJson(data))
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setWindowAnimations(R.style.dialog_animation_slide)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detail_news, container, false)
    }

    /**
     * setData must run before onViewCreated, which reads this unconditionally; a recreated dialog
     * has it from its saved state.
     */
    private lateinit var data: NewsItem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The image URL is getBase() joined with the item's FOTO path. Disk caching is off, so
        // each open loads the picture again. Any exception while setting up the load is only
        // logged, so the text fields below still fill.
        try {
            Glide.with(view.context)
                .load(getBase() + data.FOTO)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.sample_detail_news_image)
                .into(requireView().findViewById<ImageView>(R.id.imageInfomation))
        } catch (e: Exception) {
            Log.i("autolog", "e: ${e.message}")
        }

        requireView().findViewById<TextView>(R.id.titleInformation).text = data.JUDUL ?: ""

        // If getDateTimeAppointment throws on CREATEDAT, the raw CREATEDAT string is shown
        // instead. A null CREATEDAT gives an empty date.
        try {
            requireView().findViewById<TextView>(R.id.dateInformation).text =
                data.CREATEDAT?.getDateTimeAppointment() ?: ""
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.dateInformation).text = data.CREATEDAT
        }

        requireView().findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.textTitleActionbar).text = "Informasi"
        requireView().findViewById<View>(R.id.toolbar).findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            dismiss()
        }
        // The body HTML is loaded with a null base URL, so relative links in it don't resolve
        // against any site. A null BERITA shows an empty page.
        requireView().findViewById<WebView>(R.id.contentInformation).loadDataWithBaseURL(null, data.BERITA ?: "", "text/html", "UTF-8", null)
        // DOM storage and JavaScript are both switched off for this item's content.
        requireView().findViewById<WebView>(R.id.contentInformation).settings.domStorageEnabled = false
        requireView().findViewById<WebView>(R.id.contentInformation).settings.javaScriptEnabled = false

        val sessionPref = SessionPref.instance(view.context)
        // Replaces the stored notification type with KOSONG. NewsActivity compares this type
        // against "news" when deciding whether to open a notified item at startup.
        sessionPref.typeNotif(sessionPref.KOSONG)
    }

    fun setData (data: NewsItem?) {
        // A null item throws a NullPointerException here through !!, before the dialog is shown.
        this.data = data!!
    }
}
