/*
 * Lists news items and opens one in DetailNewsFragment when the user taps it, or when the session
 * holds a pending "news" notification. Each load, whether from onCreate, swipe-to-refresh or the
 * refresh button, shows a shimmer and hides the list and the empty state. It then asks the view
 * model for news after 1.5 seconds. Observers on vm.data and vm.event then choose between the list
 * and an empty-state panel with a message and a refresh button. The tap subscription is kept in
 * click and disposed in onDestroy.
 */
package com.lorvotia.rsudsaragih.view.activities.news

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.NewsItem
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewsActivity : BaseActivity() {

    private val vm: NewsViewModel by viewModel()
    /**
     * The adapter is built with "News" and emits tapped items through clickEvent.
     */
    private val mAdapter = NewsAdapter("News")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        setToolbar("Berita")
        getSession()

        initRecycler(findViewById<RecyclerView>(R.id.recyclerNews))
        findViewById<RecyclerView>(R.id.recyclerNews).adapter = mAdapter

        vmHandle()
        getList()

        findViewById<SwipeRefreshLayout>(R.id.swipeNews).setOnRefreshListener {
            // The swipe spinner stops at once, and the shimmer started by getList shows progress
            // instead.
            findViewById<SwipeRefreshLayout>(R.id.swipeNews).isRefreshing = false
            getList()
        }

        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            getList()
        }

        // Each tap builds a new dialog and hands it the tapped item before show, as
        // DetailNewsFragment requires.
        click = mAdapter.clickEvent.subscribe{
            val detailNewsFragment = DetailNewsFragment()
            detailNewsFragment.setData(it)
            detailNewsFragment.show(supportFragmentManager, "said")
        }

        // If the stored notification data can't be parsed, or parses to null so that setData
        // fails, the catch resets the notification type. The same bad data is then not tried again
        // on the next launch.
        try {
            if (sessionPref.typeNotif() == "news") {
                val detailNewsFragment = DetailNewsFragment()
                detailNewsFragment.setData(Gson().fromJson(sessionPref.dataNotif(), NewsItem::class.java))
                detailNewsFragment.show(supportFragmentManager, "said")
            }
        } catch (e: Exception) {
            sessionPref.typeNotif(sessionPref.KOSONG)
        }
    }

    /**
     * Assigned in onCreate. onDestroy disposes it, so onCreate must have reached the subscribe
     * call first.
     */
    private lateinit var click: Disposable

    override fun onDestroy() {
        super.onDestroy()
        click.dispose()
    }

    private fun getList() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerInformasi).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmerInformasi).startShimmer()
        findViewById<LinearLayout>(R.id.linearKosong).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerNews).visibility = View.GONE
        // A main-looper Handler runs vm.getNews 1500 ms later, so the shimmer shows at least that
        // long.
        Handler(Looper.getMainLooper()).postDelayed({
            vm.getNews()
        }, 1500)
    }

    private fun vmHandle() {
        // A non-null empty list changes nothing here, so the views stay as getList and the event
        // observer leave them. A null list shows the "Data tidak tersedia" panel.
        vm.data.observe(this) { data ->
            if (data != null) {
                if (data.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerNews).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linearKosong).visibility = View.GONE
                    mAdapter.setData(data)
                }
            } else {
                findViewById<RecyclerView>(R.id.recyclerNews).visibility = View.GONE
                findViewById<TextView>(R.id.textMessage)?.text = "Data tidak tersedia"
                findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
            }
        }

        vm.event.observe(this) {
            if (it != null) {
                if (it.isLoading != null) {}
                // Only events that carry a success flag end the shimmer. On success, the data
                // observer decides what the list shows.
                if (it.isSuccess != null) {
                    findViewById<ShimmerFrameLayout>(R.id.shimmerInformasi).stopShimmer()
                    findViewById<ShimmerFrameLayout>(R.id.shimmerInformasi).visibility = View.GONE

                    if (it.isSuccess == false) {
                        findViewById<LinearLayout>(R.id.linearKosong).visibility = View.VISIBLE
                        it.message?.let { msg ->
                            findViewById<TextView>(R.id.textMessage).text = msg.toString()
                            // A not-found message, in Indonesian or English, counts as an empty
                            // result. It shows the no-data image, hides the refresh button and
                            // puts fixed text in place of the server message. Any other failure
                            // shows the problem image and keeps refresh available.
                            if ((msg.contains("tidak ditemukan")) or (msg.contains("were not found"))) {
                                findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_data_kosong)
                                findViewById<Button>(R.id.btnRefresh).visibility = View.GONE
                                findViewById<TextView>(R.id.textMessage).text = "Berita tidak ditemukan"
                            } else {
                                findViewById<ImageView>(R.id.imageNoData).setImageResource(R.drawable.ic_bermasalah)
                                findViewById<Button>(R.id.btnRefresh).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }
}
