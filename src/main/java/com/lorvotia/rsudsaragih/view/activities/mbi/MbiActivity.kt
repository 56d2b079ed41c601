/*
 * Hosts the main screen: a bottom navigation bar swaps the home, order and profile fragments into
 * one container, and the order and profile tabs open only when the stored session says the user is
 * logged in. On creation it checks the session token, requests the latest app version, subscribes
 * to push topics and, when logged in, registers the push token. On each resume it refreshes the
 * user check, routes by a stored notification type or history flag, and clears shown
 * notifications. stateMenu records which tab's fragment is loaded and is shared by the tab
 * listener and back handling. Setting selectedItemId from code runs the same listener, so dialogs,
 * back presses and notifications all switch tabs through one path.
 */
package com.lorvotia.rsudsaragih.view.activities.mbi

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.BuildConfig
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.utils.paramFire
import com.lorvotia.rsudsaragih.view.activities.login.LoginActivity
import com.lorvotia.rsudsaragih.view.activities.news.NewsActivity
import com.lorvotia.rsudsaragih.view.activities.rawat_inap.RawatInapActivity
import com.lorvotia.rsudsaragih.view.fragments.home.HomeFragment
import com.lorvotia.rsudsaragih.view.fragments.order_proccess.OrderProccessFragment
import com.lorvotia.rsudsaragih.view.fragments.profile.ProfileFragment
import com.lorvotia.rsudsaragih.view.view_model.AppVersionViewModel
import com.lorvotia.rsudsaragih.view.view_model.FirebaseIDViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class MbiActivity : BaseActivity() {

    private val vm by viewModel<MbiViewModel>()
    private val vmFirebase by viewModel<FirebaseIDViewModel>()
    private val vmVersion by viewModel<AppVersionViewModel>()

    private lateinit var navView : BottomNavigationView
    private var backPressed :Long = 0
    private lateinit var transaction:FragmentTransaction
    /**
     * Tab whose fragment is in the container: 0 home, 1 order, 2 profile. It starts at -1 so the
     * first home selection always loads HomeFragment.
     */
    private var stateMenu = -1
    /**
     * Window in milliseconds within which a second back press on the home tab closes the screen.
     */
    private val timeDelay=2000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mbi)

        getSession()

        navView = findViewById(R.id.nav_view)
        // The listener's return value decides whether the item is shown as selected. Home always
        // returns true, while order and profile return the login state, so a logged-out tap leaves
        // the highlight where it was.
        navView.setOnItemSelectedListener { item ->
            when (item.itemId){
                R.id.navigation_home ->{

                    // Re-selecting the tab already loaded skips the replace, so its fragment keeps
                    // its state.
                    if (stateMenu != 0){
                        switchFragment(HomeFragment())
                    }

                    // Runs on every home selection, including re-selection, so the
                    // profile-completeness prompt can reappear.
                    cekFlagLengkap()

                    stateMenu = 0
                    true
                }
                R.id.navigation_order ->{

                    if (stateMenu != 1){
                        if (sessionPref.isLogin()) {
                            switchFragment(OrderProccessFragment())
                            stateMenu = 1
                        } else {
                            loginDialog()
                        }
                    }

                    sessionPref.isLogin()
                }

                R.id.navigation_profile ->{
                    if (stateMenu != 2) {
                        if (sessionPref.isLogin()){
                            switchFragment(ProfileFragment())
                            stateMenu = 2
                        }else{
                            goto(LoginActivity::class.java)
                        }
                    }

                    sessionPref.isLogin()
                }

                else -> false
            }
        }
        // Triggers the listener above, which loads HomeFragment and runs cekFlagLengkap before the
        // later setup steps.
        navView.selectedItemId = R.id.navigation_home

        checkToken()
        vmVersion.getData()

        // Resets the stored pasien value to KOSONG each time the activity is created.
        sessionPref.pasien(sessionPref.KOSONG)



        setFirebase()

        vmVersion.data.observe(this,{

            it?.let {

                // versions are compared as strings of their parts, each padded to four digits, so
                // that 1.10 comes after 1.9
                val padded = { version: String -> version.split(".").joinToString("") { part -> part.padStart(4, '0') } }
                // Assumes the server returns a non-null version; !! throws otherwise.
                val appVersion = padded(it.version!!)

                // Example: server 1.10 gives "00010010" and installed 1.9 gives "00010009", so the
                // string comparison sees the update. The padding only orders parts of up to four
                // digits.
                val currentVersion = padded(BuildConfig.VERSION_NAME)


                if (appVersion > currentVersion){
                    // Debug builds never show the update prompt.
                    if (BuildConfig.BUILD_TYPE != "debug"){
                        SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE).apply {

                            setTitleText("Perhatian")
                            setContentText("Versi baru tersedia")
                            setCancelText("Tidak")
                            setConfirmText("Update")

                            setCancelClickListener {
                                dismissWithAnimation()
                            }

                            setConfirmClickListener {
                                dismissWithAnimation()

                                // Opens the app's Play Store listing with a plain VIEW intent.
                                val intent = Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.lorvotia.rsudsaragih"))
                                startActivity(intent)


                            }

                            show()

                        }
                    }
                }
            }
        })


        if (sessionPref.isLogin()){
            updateFirebaseID()
        }
    }

    private fun cekFlagLengkap(){
        if (sessionPref.isLogin()) {
            // The session is stored as Login JSON and parsed again on every call.
            val login : Login = Gson().fromJson(sessionPref.session(),Login::class.java)

            if (login.flagLengkap == "N"){

                // The dialog cannot be dismissed by back or an outside tap, so the user must
                // either leave the screen or go to the profile tab.
                pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).apply {
                    setTitleText("Perhatian!")
                    setContentText("Lengkapi Profile untuk melanjutkan")
                    setCancelText("Keluar")
                    setConfirmText("Lanjutkan")
                    setCancelable(false)

                    setCancelClickListener {
                        dismissWithAnimation()
                        finish()
                    }

                    setConfirmClickListener {
                        dismissWithAnimation()
                        // Goes through the tab listener, so the profile fragment loads only while
                        // the session is still logged in.
                        navView.selectedItemId = R.id.navigation_profile
                    }
                }
                pDialog?.show()
            }
        }
    }

    private fun updateFirebaseID(){
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
            Log.i("autolog","instanceIdResult received")
            // Sends the user id and the token as a two-item list once the token arrives. It
            // assumes idUser() is non-null while logged in.
            vmFirebase.send(paramFire(listOf(sessionPref.idUser()!!,it.token)))
        }
    }

    private fun switchFragment(fragment:Fragment) {
        // A new transaction is created for each switch because a committed transaction cannot be
        // reused.
        transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container,fragment).commit()
    }

    override fun onBackPressed() {


        // Assumes the navigation bar sits in a CoordinatorLayout with a hide-on-scroll behavior;
        // either cast throws otherwise.
        val layoutParams :CoordinatorLayout.LayoutParams = navView.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as HideBottomViewOnScrollBehavior<View>
        // Brings the bar back into view in case scrolling has hidden it.
        behavior.slideUp(navView)




        // From any other tab, back first returns to home instead of closing the screen.
        if (stateMenu != 0){
            navView.selectedItemId = R.id.navigation_home
        } else {
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 exits
            // because 12000 > 11500, but a press at 12500 only shows the toast again.
            if (backPressed + timeDelay > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                toast("Tekan sekali lagi untuk keluar!")
            }
            backPressed = System.currentTimeMillis()
        }

    }

    override fun onResume() {
        super.onResume()
        if (sessionPref.isLogin()){
            // vm.check runs on every resume, but only with a stored user id.
            if (sessionPref.idUser() != null){
                vm.check(sessionPref.idUser()!!)
            }
        }


        // Both pembatalan and appointment open the order tab, which loads only when logged in.
        // fasilitas and news open their own screens.
        when(sessionPref.typeNotif()){
            "pembatalan" ->{
                navView.selectedItemId = R.id.navigation_order
            }
            "appointment" ->{
                navView.selectedItemId = R.id.navigation_order
            }
            "fasilitas" -> goto(RawatInapActivity::class.java)
            "news" -> goto(NewsActivity::class.java)
        }

        if (sessionPref.gotoHistory()){
            navView.selectedItemId = R.id.navigation_order
            // Resets the flag so the jump to the order tab happens once.
            sessionPref.gotoHistory(false)
        }


        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Removes every notification this app has posted once the main screen is visible.
        manager.cancelAll()
    }

    fun loginDialog(){
        if (!sessionPref.isLogin()){
            pDialog = SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE).apply {

                setTitleText("Perhatian")
                setContentText("Anda harus login terlebih dahulu")
                setCancelText("Batal")
                setConfirmText("Login")

                setCancelClickListener {
                    dismissWithAnimation()
                }

                // Only the Login button is shown, so the Batal listener is not reachable through
                // the dialog's buttons.
                showCancelButton(false)

                setConfirmClickListener {
                    dismissWithAnimation()
                    goto(LoginActivity::class.java)
                }

            }

            pDialog?.show()
        }
    }

    private fun checkToken(){
        // A logged-in session without a token counts as expired.
        if (sessionPref.isLogin() && sessionPref.token() == null){
            pDialog = SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE).apply {
                setTitleText("Kesalahan")
                setContentText("Sesi Anda telah berakhir\nSilahkan masuk kembali")
                setConfirmText("Masuk")
                setCancelText("Batal")

                setCancelClickListener {
                    dismissWithAnimation()
                }

                showCancelButton(true)

                // Batal restarts this screen with NEW_TASK and CLEAR_TOP and finishes the current
                // instance, so it reopens in the logged-out state.
                setCancelClickListener {
                    dismissWithAnimation()
                    val intent = Intent(this@MbiActivity,MbiActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }

                setConfirmClickListener {
                    dismissWithAnimation()
                    // Masuk opens LoginActivity with the same flags and finishes this screen.
                    val intent = Intent(this@MbiActivity,LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }

            }
            pDialog?.show()
            // The session is cleared as soon as the dialog is shown, before either button is
            // tapped, so the user is logged out whichever they choose.
            sessionPref.isLogin(false)
            sessionPref.clear()
        }
    }

    private fun setFirebase(){

        val newsTopic : String
        val fasilitasTopic : String
        val jadwalDokterTopic : String

        // Debug builds subscribe to separate topic names, so their pushes stay apart from release
        // builds.
        if (BuildConfig.BUILD_TYPE == "debug"){
            newsTopic = "newsSaragihDebug"
            fasilitasTopic = "fasilitasSaragihDebug"
            jadwalDokterTopic = "jadwalDokterSaragihDebug"
        }else{
            newsTopic = "newsSaragih"
            fasilitasTopic = "fasilitasSaragih"
            jadwalDokterTopic = "jadwalDokterSaragih"
        }


        // The three subscriptions run independently. A failed one is only logged and is not
        // retried here.
        FirebaseMessaging.getInstance().subscribeToTopic(newsTopic)
            .addOnCompleteListener { task ->
                var msg = "failed news subscribe"
                if (task.isSuccessful) {
                    msg = "subscribe news success"
                }
                Log.d("autolog", msg)
            }

        FirebaseMessaging.getInstance().subscribeToTopic(fasilitasTopic)
            .addOnCompleteListener { task ->
                var msg = "failed fasilitas subscribe"
                if (task.isSuccessful) {
                    msg = "subscribe fasilitas success"
                }
                Log.d("autolog", msg)
            }

        FirebaseMessaging.getInstance().subscribeToTopic(jadwalDokterTopic)
            .addOnCompleteListener { task ->
                var msg = "failed jadwalDokter subscribe"
                if (task.isSuccessful) {
                    msg = "subscribe jadwalDokter success"
                }
                Log.d("autolog", msg)
            }
    }
}
