/*
 * Shows one facility from three string extras. nama becomes the title, foto is a path appended to
 * getBase() and loaded by Glide into the header image, and keterangan is shown as HTML in a
 * WebView with DOM storage and JavaScript turned off.
 */
package com.lorvotia.rsudsaragih.view.activities

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.data.remote.getBase

class DetailFasilitasActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_fasilitas)
        setToolbar("Fasilitas")

        val nama = intent.getStringExtra("nama")
        val foto = intent.getStringExtra("foto")
        val keterangan = intent.getStringExtra("keterangan")

        // Glide's disk cache is turned off, so the same path is fetched again on each visit. Any
        // exception while setting up the load is ignored, leaving the ImageView as the layout
        // defines it.
        try{
            Glide.with(this)
                .load("${getBase()}${foto}")
                .placeholder(R.drawable.sample_detail_news_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(findViewById<ImageView>(R.id.imageInfomation))
        }catch (e: java.lang.Exception){}

        // A missing nama gives an empty title rather than "null".
        findViewById<TextView>(R.id.titleInformation).text = nama ?: ""
        // keterangan is rendered as HTML as it is ("#" and "%" included); a null value gives an
        // empty page.
        findViewById<WebView>(R.id.contentInformation).loadDataWithBaseURL(null, keterangan ?: "", "text/html", "UTF-8", null)
        findViewById<WebView>(R.id.contentInformation).settings.domStorageEnabled = false
        findViewById<WebView>(R.id.contentInformation).settings.javaScriptEnabled = false
    }
}
