/*
 * Shows and edits a patient profile in a fragment. On each resume it loads the user list for the
 * session's user id; the first row fills the form once, and a picker dialog lets another row from
 * that list replace it. The form fields, the id fields set by the master-data dialogs and the
 * lateinit dataUser are the shared state: setData writes them and updateProfile reads them to
 * build the save request. View-model LiveData events drive the rest: successful saves and deletes
 * reload the user list, BPJS results color the status text and fill the form, and a logout result
 * clears the session and restarts at MbiActivity. vmHandle registers its observers in
 * onViewCreated, before onResume asks for data, and the first user-list delivery must set dataUser
 * before any save or logout.
 */
package com.lorvotia.rsudsaragih.view.fragments.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseFragment
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.add_user.AddUserActivity
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.AgamaAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.KelurahanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.PekerjaanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.PendidikanAdapter
import com.lorvotia.rsudsaragih.view.activities.add_user.adapter.SukuRasAdapter
import com.lorvotia.rsudsaragih.view.activities.appointment.ListPenggunaAdapter
import com.lorvotia.rsudsaragih.view.activities.change_pass.ChangePassActivity
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.view_model.ListPenggunaViewModel
import com.lorvotia.rsudsaragih.view.view_model.MasterDataViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_pilih_pengguna.view.*
import kotlinx.android.synthetic.main.fragment_profile.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Locale

/**
 * The fragment is its own OnDateSetListener: showDate passes this as the picker callback, so the
 * chosen date comes back through onDateSet.
 */
class ProfileFragment : BaseFragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Koin supplies the view models. vm carries saving, the BPJS checks, logout and user deletion.
     * vmUser supplies the user list. vmMaster, internal, supplies the master-data lists for the
     * pick dialogs.
     */
    private val vm: ProfileViewModel by viewModel()
    private val vmUser: ListPenggunaViewModel by viewModel()
    internal val vmMaster: MasterDataViewModel by viewModel()

    /**
     * The user whose data fills the form and whose id is used for saving and logout. Only the
     * user-list observer sets it, either from row 0 or from a picker choice. Reading it before
     * that first delivery throws UninitializedPropertyAccessException.
     */
    private lateinit var dataUser: Login
    /**
     * setData assigns this, and updateProfile assigns it again before it reads it, so the index
     * order that updateProfile uses is the one that counts.
     */
    private lateinit var edits: List<EditText>
    /**
     * The fields that FormValidation.validate checks before a save. setData picks the list, and
     * only the "slave" branch includes textEmail.
     */
    private lateinit var editForm: List<EditText>
    private var pasien: PasienItem? = null
    /**
     * The year starts at 1970 while the month and day come from today, so the first time the
     * picker opens it shows today's day and month in 1970. onDateSet overwrites all three values.
     */
    private var date = Calendar.getInstance()
    private var thisAYear: Int = 1970
    private var thisAMonth: Int = date.get(Calendar.MONTH) + 1
    private var thisADay: Int = date.get(Calendar.DAY_OF_MONTH)
    /**
     * These hold the ids of the chosen master-data items and are sent as-is by updateProfile.
     * setData resets them from dataUser and the pick dialogs overwrite them. An empty string means
     * no id, because null ids are stored as "".
     */
    internal var idKelurahan = ""
    internal var idPekerjaan = ""
    internal var idAgama = ""
    internal var idSukuRas = ""
    internal var idPendidikan = ""
    /**
     * No dialog sets this, so it only ever holds the id from the loaded user.
     */
    private var idProvinsi = ""
    /**
     * Stays true until the first user-list delivery, so only that first delivery copies row 0 into
     * dataUser and fills the form. Later reloads after a save, a delete or onResume leave the form
     * as it is.
     */
    private var isLoad = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        // The user picker stays disabled until the user-list observer has a list to show, and that
        // observer enables it again.
        editFilterPengguna.isEnabled = false

        // The observers are registered here, before onResume requests the user list, so the first
        // delivery is not missed.
        vmHandle()

        btnSimpan.setOnClickListener {
            updateProfile()
        }

        btnLogout.setOnClickListener {
            // The !! throws if the loaded user has no id, and reading dataUser throws if no user
            // has loaded yet. The logout result comes back through eventLogout.
            vm.logout(dataUser.id!!)
        }

        // thisAMonth is 1-based from its start and stays so, because onDateSet also stores
        // monthOfYear + 1. If Calendar.MONTH is 2, thisAMonth is 3, and showDate is given 3 - 1 = 2
        // again.
        editTglLahir.setOnClickListener {
            showDate(thisAYear, thisAMonth - 1, thisADay, R.style.DatePickerSpinner)
        }

        cardCekBpjs.setOnClickListener {
            // An empty BPJS number sends no request.
            if (editNoBpjsPasien.length() > 0)
                vm.checkBpjs(editNoBpjsPasien.text.toString())
        }

        btnOption.setOnClickListener {
            goto_(ChangePassActivity::class.java)
        }
        clickEditText()
    }

    @SuppressLint("SetTextI18n")
    private fun clickEditText() {
        // Each click makes a fresh adapter, requests the list and observes it with the view
        // lifecycle. Only a non-empty list reaches the adapter, so a null or empty reply leaves
        // the dialog list blank. dialogList supplies the inflated view and the dialog that a pick
        // dismisses.
        editPekerjaan.setOnClickListener {
            val adapter = PekerjaanAdapter()
            vmMaster.pekerjaan()
            vmMaster.dataPekerjaan.observe(
                viewLifecycleOwner
            ) { if (!it.isNullOrEmpty()) adapter.setData(it) }
            dialogList("Pilih Pekerjaan") { mView, dialog ->
                mView.rvListDialog.adapter = adapter
                adapter.clickEvent.subscribe { item ->
                    editPekerjaan.setText(item.nAMA)
                    idPekerjaan = item.iD ?: ""
                    dialog.dismiss()
                }
            }
        }

        // Follows the same request, observe and pick flow as the occupation field, for education.
        editPendidikan.setOnClickListener {
            val adapter = PendidikanAdapter()
            vmMaster.pendidikan()
            vmMaster.dataPendidikan.observe(
                viewLifecycleOwner
            ) { if (!it.isNullOrEmpty()) adapter.setData(it) }
            dialogList("Pilih Pendidikan") { mView, dialog ->
                mView.rvListDialog.adapter = adapter
                adapter.clickEvent.subscribe { item ->
                    editPendidikan.setText(item.nAMA)
                    idPendidikan = item.iD ?: ""
                    dialog.dismiss()
                }
            }
        }

        // Unlike the other pickers, this one makes no request up front. The list is loaded from
        // the search box, and RxBinding's textChanges also emits the current text when it
        // subscribes, so one load happens as the dialog opens.
        editKelurahan.setOnClickListener {
            val adapter = KelurahanAdapter()
            dialogListCari("Pilih Kelurahan") { mView, dialog ->
                mView.rvListDialog.adapter = adapter
                vmMaster.dataKelurahan.observe(
                    viewLifecycleOwner
                ) { if (!it.isNullOrEmpty()) adapter.setData(it) }
                // each change of the search text reloads the matching villages
                RxTextView.textChanges(mView.editCariDialogDefault).subscribe { cari ->
                    vmMaster.kelurahan(cari.toString())
                }
                adapter.clickEvent.subscribe { item ->
                    editKelurahan.setText(item.nAMA)
                    idKelurahan = item.iD ?: ""
                    dialog.dismiss()
                }
            }
        }

        // Follows the same flow as the occupation field, for ethnicity.
        editSukuRas.setOnClickListener {
            val adapter = SukuRasAdapter()
            vmMaster.sukuras()
            vmMaster.dataSukuRas.observe(
                viewLifecycleOwner
            ) { if (!it.isNullOrEmpty()) adapter.setData(it) }
            dialogList("Pilih Suku/Ras") { mView, dialog ->
                mView.rvListDialog.adapter = adapter
                adapter.clickEvent.subscribe { item ->
                    editSukuRas.setText(item.nAMA)
                    idSukuRas = item.iD ?: ""
                    dialog.dismiss()
                }
            }
        }

        // Follows the same flow as the occupation field, for religion.
        editAgama.setOnClickListener {
            val adapter = AgamaAdapter()
            vmMaster.agama()
            vmMaster.dataAgama.observe(viewLifecycleOwner) { if (!it.isNullOrEmpty()) adapter.setData(it) }
            dialogList("Pilih Agama") { mView, dialog ->
                mView.rvListDialog.adapter = adapter
                adapter.clickEvent.subscribe { item ->
                    editAgama.setText(item.nAMA)
                    idAgama = item.iD ?: ""
                    dialog.dismiss()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setData() {
        @SuppressLint("DefaultLocale")
        if (dataUser.statusUser?.lowercase(Locale.ROOT) == "slave") {
            editUsernamePasien.visibility = View.GONE
            textUsernameProfile.visibility = View.GONE
            textDescUsernamePasien.visibility = View.GONE
            edits = listOf(
                editNamaPasien, editNoKtpPasien, editNoRekDisPasien, editTeleponPasien,
                editTglLahir, editAlamat
            )

            editForm = listOf(
                editNamaPasien, editNoKtpPasien, editNoRekDisPasien, editTeleponPasien,
                editTglLahir, editAlamat, editSukuRas, editPekerjaan,
                editPendidikan, editKelurahan, editAgama, textKodePos, textEmail
            )
        } else {
            editUsernamePasien.visibility = View.VISIBLE
            textUsernameProfile.visibility = View.VISIBLE
            textDescUsernamePasien.visibility = View.VISIBLE

            edits = listOf(
                editNamaPasien, editNoKtpPasien, editNoRekDisPasien, editTeleponPasien,
                editTglLahir, editAlamat
            )

            editForm = listOf(
                editNamaPasien, editNoKtpPasien, editNoRekDisPasien, editTeleponPasien,
                editTglLahir, editAlamat, editSukuRas, editPekerjaan,
                editPendidikan, editKelurahan, editAgama, textKodePos
            )
        }
        // The picker field mirrors the shown name, so it always names the user whose data fills
        // the form.
        editNamaPasien.setText(dataUser.nama ?: "")
        editFilterPengguna.setText(editNamaPasien.text.toString())
        editUsernamePasien.setText(dataUser.username ?: "")

        editNoKtpPasien.setText(dataUser.noKtp ?: "")
        // A missing or empty medical record number is shown and later sent as "0".
        val norm = if (!dataUser.noRm.isNullOrEmpty()) dataUser.noRm else "0"
        editNoRekDisPasien.setText(norm)
        editNoBpjsPasien.setText(dataUser.noBpjs ?: "")
        // A leading "0" is removed from the shown user's phone number, so "0812" is shown as
        // "812". A number without it is shown unchanged, and none leaves the field empty.
        editTeleponPasien.setText(dataUser.noTelp?.removePrefix("0") ?: "")
        editAlamat.setText(dataUser.alamatJalan ?: "")
        editTglLahir.setText(dataUser.tanggalLahir ?: "")
        textEmail.setText(dataUser.email ?: "")
        textKodePos.setText(dataUser.kPOS ?: "")

        editAgama.setText(dataUser.namaAgama ?: "")
        editKelurahan.setText(dataUser.namaKelurahan ?: "")
        editPekerjaan.setText(dataUser.namaPekerjaan ?: "")
        editPendidikan.setText(dataUser.namaPendidikan ?: "")
        editSukuRas.setText(dataUser.namaSuku ?: "")

        // These ids are reset from the user on every call, so a pick made for the previously shown
        // user is dropped when another user is loaded.
        idAgama = dataUser.idAgama ?: ""
        idKelurahan = dataUser.idKelurahan ?: ""
        idPekerjaan = dataUser.idPekerjaan ?: ""
        idPendidikan = dataUser.idPendidikan ?: ""
        idSukuRas = dataUser.idSuku ?: ""
        idProvinsi = dataUser.idProvinsi ?: ""

        // The indexes must match the order of the spinner's entries: "Janda" is 2 and "Duda" is 3.
        // Any other value, null included, keeps the previous selection, and updateProfile sends
        // whatever item is then selected.
        when (dataUser.statusPernikahan) {
            "Lajang" -> spinnerNikah.setSelection(0)
            "Menikah" -> spinnerNikah.setSelection(1)
            "Duda" -> spinnerNikah.setSelection(3)
            "Janda" -> spinnerNikah.setSelection(2)
        }

        // A sex other than "L" or "P" leaves both radio buttons as they were.
        if (dataUser.sex == "L") {
            radioLaki.isChecked = true
        } else if (dataUser.sex == "P") {
            radioPerempuan.isChecked = true
        }
    }

    /**
     * Wires every view-model stream to the UI. Most of them show a loading dialog while isLoading
     * is set, dismiss it otherwise, and toast any message.
     */
    private fun vmHandle() {
        // check2 runs only if the BPJS field already holds text when this method runs.
        if (editNoBpjsPasien.length() > 0)
            vm.check2(editNoBpjsPasien.text.toString())

        // Save results. A success reloads the user list for the session user. Because isLoad is
        // false by then, the reload rebinds the picker with the new list but leaves dataUser and
        // the form untouched.
        vm.event.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                when {
                    events.isLoading -> showLoading("Menyimpan perubahan...")
                    else -> pDialog?.dismissWithAnimation()
                }
                if (events.isSuccess == true) {
                    val params = HashMap<String, String>()
                    // The !! throws if the session holds no user id. The same holds at each
                    // getData call below.
                    params["id"] = sessionPref.idUser()!!
                    vmUser.getData(params)
                }
                events.message?.let { toast(events.message) }
            }
        }

        // When this stream reports success, it triggers a full updateProfile, so a passing check
        // leads straight into a save. A null isSuccess makes the !! throw.
        vm.event2.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                when {
                    events.isLoading -> showLoading("Cek data BPJS...")
                    else -> pDialog?.dismissWithAnimation()
                }
                if (events.isSuccess!!) {
                    updateProfile()
                }
                events.message?.let { toast(events.message) }
            }
        }

        // This stream only handles progress and messages. The BPJS data itself is applied by the
        // dataBpjs observer.
        vm.eventBpjs.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                when {
                    events.isLoading -> showLoading("Cek data BPJS...")
                    else -> pDialog?.dismissWithAnimation()
                }
                events.message?.let { toast(events.message) }
            }
        }

        // Logout results. Here the loading dialog is shown but not dismissed in a separate branch,
        // and only the delayed task below dismisses it after a success.
        vm.eventLogout.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                if (events.isLoading) showLoading("Logout...")
                if (events.isSuccess!!) {
                    sessionPref.isLogin(false)

                    Single.fromCallable {
                        // deleteInstanceId is a blocking Firebase call, so the callable runs on
                        // Schedulers.io. The new token is only logged.
                        FirebaseInstanceId.getInstance().deleteInstanceId()
                        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                            val newToken = instanceIdResult.token
                            Log.i("autolog", "instanceIdResult: $newToken")
                        }
                        true
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        // A reset that fails offline is let go: the session is cleared regardless.
                        .subscribe({}, {})

                    // The session is cleared right away and does not wait for the Firebase reset
                    // running in the background.
                    sessionPref.clear()
                    // The no-argument Handler binds to the current thread's Looper, which is the
                    // main thread inside a LiveData observer. The 1500 ms delay lets the loading
                    // dialog show before the activity is replaced.
                    Handler().postDelayed(
                        {
                            pDialog?.dismissWithAnimation()
                            val iSignOut =
                                Intent(requireActivity(), MbiActivity::class.java)
                            // NEW_TASK together with CLEAR_TOP starts MbiActivity fresh, and
                            // finish() then closes the host activity, so Back does not return to
                            // the profile.
                            iSignOut.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            iSignOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            requireActivity().startActivity(iSignOut)
                            requireActivity().finish()
                        },
                        1500
                    )
                }
                events.message?.let { toast(events.message) }
            }
        }

        // Delete results. A success reloads the user list, so the next time the picker opens it no
        // longer shows the deleted user.
        vm.eventHapus.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                when {
                    events.isLoading -> showLoading("Menghapus data...")
                    else -> pDialog?.dismiss()
                }
                if (events.isSuccess == true) {
                    val params = HashMap<String, String>()
                    params["id"] = sessionPref.idUser()!!
                    vmUser.getData(params)
                }
                events.message?.let { toast(events.message) }
            }
        }

        // A success shows the status in grey and anything else in the accent color. The message
        // then becomes the status text. A null isSuccess makes the !! throw.
        vm.event3.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                if (events.isSuccess!!) {
                    textStatusBpjs.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.grey777
                        )
                    )
                } else {
                    textStatusBpjs.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorAccent
                        )
                    )
                }

                events.message?.let { textStatusBpjs.text = "Status = ${events.message}" }

            }
        }

        vm.data.observe(viewLifecycleOwner) { data ->
            if (data != null) {
                textStatusBpjs.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey777
                    )
                )
                // A null anywhere in the chain prints as "Status = null", because Kotlin string
                // templates render null as the text "null".
                textStatusBpjs.text = "Status = ${data.peserta?.statusPeserta?.keterangan}"
            }
        }

        // Overwrites the name, NIK, birth date and sex fields with the BPJS participant data. The
        // !! on peserta throws if the response has no participant.
        vm.dataBpjs.observe(viewLifecycleOwner) { data ->
            if (data != null) {
                textStatusBpjs.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey777
                    )
                )
                textStatusBpjs.text = "Status = ${data.peserta?.statusPeserta?.keterangan}"
                editNamaPasien.setText(data.peserta?.nama ?: "")
                editNoKtpPasien.setText(data.peserta?.nik ?: "")
                // The date is converted from the yyyy-MM-dd pattern to dd-MMM-yyyy. A null date
                // keeps the text already in the field.
                editTglLahir.setText(
                    if (data.peserta!!.tglLahir != null) Tools.changeDateFormat(
                        data.peserta.tglLahir!!,
                        "yyyy-MM-dd",
                        "dd-MMM-yyyy"
                    )
                    else editTglLahir.text.toString()
                )
                // Unlike setData, any value other than "L", null included, checks the female
                // button.
                val pria = data.peserta.sex == "L"
                if (pria) radioLaki.isChecked = true
                else radioPerempuan.isChecked = true
            }
        }

        // User list for the session's user id. Row 0 becomes dataUser only on the first delivery.
        // An empty list makes data[0] throw IndexOutOfBoundsException.
        vmUser.dataUser.observe(viewLifecycleOwner) { data ->
            if (data != null) {
                if (isLoad) {
                    isLoad = false
                    dataUser = Login(
                        statusUser = data[0].statusUser,
                        sex = data[0].sex,
                        noRm = data[0].noRm,
                        email = data[0].email,
                        idKelurahan = data[0].idKelurahan,
                        noKtp = data[0].noKtp,
                        username = data[0].username ?: "",
                        id = data[0].id ?: "",
                        noBpjs = data[0].noBpjs,
                        idSuku = data[0].idSuku,
                        nama = data[0].nama,
                        idAgama = data[0].idAgama,
                        noTelp = data[0].noTelp,
                        alamatJalan = data[0].alamatJalan,
                        statusPernikahan = data[0].statusPernikahan,
                        idPekerjaan = data[0].idPekerjaan,
                        tanggalLahir = data[0].tanggalLahir,
                        idPenduduk = data[0].idPenduduk,
                        kPOS = data[0].kPOS,
                        idProvinsi = data[0].idProvinsi,
                        idPendidikan = data[0].idPendidikan,
                        namaKelurahan = data[0].namaKelurahan,
                        namaAgama = data[0].namaAgama,
                        namaPendidikan = data[0].namaPendidikan,
                        namaPekerjaan = data[0].namaPekerjaan,
                        namaSuku = data[0].namaSuku,
                        namaProvinsi = data[0].namaProvinsi
                    )
                    setData()
                }
                editFilterPengguna.setText(editNamaPasien.text.toString())
                editFilterPengguna.isEnabled = true
                // setOnClickListener replaces the earlier listener, so the dialog always lists the
                // rows from the latest delivery.
                editFilterPengguna.setOnClickListener {
                    val mBuilder = AlertDialog.Builder(requireActivity())
                    val mView = layoutInflater.inflate(R.layout.dialog_pilih_pengguna, null)
                    mView.tvJudulDialogPengguna.text = "Pilih nama Pasien"
                    mBuilder.setView(mView)
                    val customDialog = mBuilder.create()
                    customDialog.window?.setBackgroundDrawableResource(R.drawable.bg_rounded_shape_white)
                    customDialog.show()
                    initRecycler(mView.rvListDialog)
                    val dividerItemDecoration = DividerItemDecoration(
                        mView.context,
                        DividerItemDecoration.VERTICAL
                    )
                    mView.rvListDialog.addItemDecoration(dividerItemDecoration)

                    val adapter = ListPenggunaAdapter(true)
                    mView.rvListDialog.adapter = adapter
                    // The list is handed over as a mutable copy, and the search box below narrows
                    // it through the adapter's filter.
                    adapter.setData(data.toMutableList())

                    // A delete request opens a confirmation dialog and closes the picker at once.
                    // A confirmed delete with a null id only shows a toast and sends no request.
                    // The result arrives through eventHapus.
                    adapter.clickEventDel.subscribe { loginDel ->
                        val pDialog = SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        pDialog.titleText = "Perhatian!"
                        pDialog.contentText =
                            "Anda yakin ingin menghapus data pengguna ${loginDel.nama}?"
                        pDialog.setConfirmText("Ya")
                        pDialog.setCancelText("Tidak")
                        pDialog.setCancelClickListener {
                            pDialog.dismissWithAnimation()
                        }
                        pDialog.setConfirmClickListener {
                            if (loginDel.id != null) vm.hapus(loginDel.id) else toast(
                                "Kesalahan dalam menghapus data ${loginDel.nama}, mohon menghubungi Pihak RS"
                            )
                            pDialog.dismissWithAnimation()
                        }
                        pDialog.setCancelable(false)
                        pDialog.show()

                        customDialog.dismiss()
                    }

                    // Picking a row makes it the edited user. dataUser is rebuilt from that row
                    // and the form is refilled, so the next save uses this row's id and
                    // statusUser.
                    adapter.clickEvent.subscribe { login ->
                        editFilterPengguna.setText(login.nama)
                        dataUser = Login(
                            id = login.id,
                            idPenduduk = login.idPenduduk,
                            noBpjs = login.noBpjs,
                            noRm = login.noRm,
                            nama = login.nama,
                            statusUser = login.statusUser,
                            username = login.username,
                            tanggalLahir = login.tanggalLahir,
                            noTelp = login.noTelp,
                            idPekerjaan = login.idPekerjaan,
                            idPendidikan = login.idPendidikan,
                            alamatJalan = login.alamatJalan,
                            idKelurahan = login.idKelurahan,
                            idSuku = login.idSuku,
                            kPOS = login.kPOS,
                            noKtp = login.noKtp,
                            email = login.email,
                            idProvinsi = login.idProvinsi,
                            idAgama = login.idAgama,
                            sex = login.sex,
                            statusPernikahan = login.statusPernikahan,
                            namaAgama = login.namaAgama,
                            namaKelurahan = login.namaKelurahan,
                            namaPekerjaan = login.namaPekerjaan,
                            namaPendidikan = login.namaPendidikan,
                            namaSuku = login.namaSuku,
                            namaProvinsi = login.namaProvinsi
                        )
                        setData()
                        customDialog.dismiss()
                    }
                    // Opens AddUserActivity. When the fragment resumes on return, onResume reloads
                    // the list, which then includes the new user.
                    mView.btn_tambah_dialog.setOnClickListener {
                        customDialog.dismiss()
                        goto_(AddUserActivity::class.java)
                    }

                    mView.btn_batal_dialog.setOnClickListener {
                        customDialog.dismiss()
                    }

                    val textSearch = mView.editCariDialogDefault
                    // textChanges emits the current, empty text on subscribe, so the first filter
                    // pass shows every row.
                    RxTextView.textChanges(textSearch).subscribe {
                        adapter.filter.filter(it)
                    }
                }
            }
        }

        // Load state of the user list. The dialog is dismissed only when loading has finished and
        // the dialog is showing. A failure offers a retry that shows loading and requests the list
        // again, or going back, which calls onBackPressed only while the fragment is attached to
        // an activity.
        vmUser.eventUser.observe(viewLifecycleOwner) { events ->
            if (events != null) {
                if (!events.isLoading && pDialog != null) {
                    if (pDialog?.isShowing!!) pDialog?.dismissWithAnimation()
                }
                if (events.isSuccess == false) {
                    SweetAlertDialog(this.context, SweetAlertDialog.ERROR_TYPE).apply {
                        titleText = "Gagal"
                        contentText = "Gagal mengambil data pengguna"
                        cancelText = "kembali"
                        confirmText = "Ulangi"
                        setCancelClickListener {
                            dismissWithAnimation()
                            if (activity != null)
                                requireActivity().onBackPressed()
                        }
                        setConfirmClickListener {
                            dismissWithAnimation()
                            showLoading("Mengambil data pengguna...")

                            val params = HashMap<String, String>()
                            params["id"] = sessionPref.idUser()!!
                            vmUser.getData(params)
                        }
                        setCancelable(false)
                        show()
                    }
                }
            }
        }
    }

    /**
     * Validates editForm, then builds the save request from the form fields, the selected radio
     * button and spinner item, the id fields and dataUser, and passes it to vm.save together with
     * statusUser. The result comes back through the event observer.
     */
    private fun updateProfile() {
        val idFull =
            if (dataUser.statusUser?.lowercase(Locale.ROOT) == "slave") listOf(
                "nama",
                "no_ktp",
                "no_rm",
                "no_telp",
                "tanggal_lahir",
                "alamat_jalan"
            )
            else listOf(
                "nama",
                "no_ktp",
                "no_rm",
                "no_telp",
                "tanggal_lahir",
                "alamat_jalan"
            )

        // Any state other than the male button being checked, including no button checked, is sent
        // as "P".
        val sex = if (radioLaki.isChecked) "L" else "P"

        // This rebuilds edits on every save and replaces the list set in setData. The loop below
        // reads only its first idFull.size (6) entries.
        edits = listOf(
            editNamaPasien, editNoKtpPasien, editNoRekDisPasien, editTeleponPasien,
            editTglLahir, editAlamat, editSukuRas, editPekerjaan,
            editPendidikan, editKelurahan, textKodePos, textEmail, editAgama
        )

        if (FormValidation.validate(editForm)) {
            val params: HashMap<String, String> = HashMap()

            // Each key in idFull takes the text of the field at the same index in edits, so both
            // lists must keep a matching order. The email is written after this loop.
            for (f in idFull.withIndex()) {
                // For example, idFull[2] is "no_rm" and reads edits[2], which is
                // editNoRekDisPasien.
                params[f.value] = edits[f.index].text.toString()
            }

            // A value needs at least two characters to be sent. A one-character number such as "5"
            // is sent as "", just like an empty field.
            if (editNoBpjsPasien.length() > 1) params["no_bpjs"] = editNoBpjsPasien.text.toString()
            else params["no_bpjs"] = ""
            params["sex"] = sex
            // The spinner item's display text is sent as the status, so the texts in its entries
            // decide what the server receives.
            params["status_pernikahan"] = spinnerNikah.selectedItem.toString()
            params["id_agama"] = idAgama
            params["id_penduduk"] = dataUser.idPenduduk ?: ""
            params["id_pekerjaan"] = idPekerjaan
            params["id_pendidikan"] = idPendidikan
            params["id_kelurahan"] = idKelurahan
            params["id_suku"] = idSukuRas
            params["id_provinsi"] = idProvinsi
            // The !! throws if the edited user has no id, and no request is sent then.
            params["id"] = dataUser.id!!
            params["id_penduduk"] = dataUser.idPenduduk ?: ""
            params["kode_pos"] = textKodePos.text.toString()
            params["email"] = textEmail.text.toString()

            Log.i("autolog", "params: $params")
            vm.save(params, dataUser.statusUser)
        } else toast("Lengkapi data terlebih dahulu")
    }

    /**
     * The user list is requested on every resume, including the first one. That first delivery
     * fills the form through isLoad, and later ones refresh the list after returning from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        val params = HashMap<String, String>()
        params["id"] = sessionPref.idUser()!!
        Log.i("autolog", "sessionPref.idUser()!!: ${sessionPref.idUser()!!}")
        vmUser.getData(params)
        // The stored patient JSON is parsed only when the session value differs from KOSONG, and
        // the form is refilled only once the user list has given it a user.
        if (sessionPref.pasien() != sessionPref.KOSONG && ::dataUser.isInitialized) {
            pasien = Gson().fromJson(sessionPref.pasien(), PasienItem::class.java)
            setData()
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The month is stored 1-based, so a picked month index of 4 becomes 5.
        thisAMonth = monthOfYear + 1
        thisADay = dayOfMonth
        thisAYear = year

        // A single-digit day gets a leading zero, so 5 becomes "05". With the month converted from
        // "MM" to "MMM" text and a year of 1990, the field reads "05-" plus the month abbreviation
        // plus "-1990".
        val tgl = if (dayOfMonth.toString().length == 1) "0$thisADay" else "$thisADay"
        editTglLahir.setText(
            "$tgl-" + Tools.changeDateFormat(
                thisAMonth.toString(),
                "MM",
                "MMM"
            ) + "-$year"
        )
    }

    /**
     * Opens the spinner-style date picker at the given date with this fragment as its callback. It
     * expects a 0-based month, which is why the click handler passes thisAMonth - 1.
     */
    fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        SpinnerDatePickerDialogBuilder()
            .context(activity)
            .callback(this)
            .spinnerTheme(spinnerTheme)
            .defaultDate(year, monthOfYear, dayOfMonth)
            .build()
            .show()
    }


}
