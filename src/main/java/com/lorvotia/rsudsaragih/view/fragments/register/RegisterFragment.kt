/*
 * Shows a registration dialog that collects full name, phone number, birth date and NIK, checks
 * them, asks the user to confirm and then passes the fields to
 * RegisterViewModel.registerPasienBaru. The view model's event drives the UI. A loading event
 * shows the progress dialog. A success with a message hands that message to the activity-shared
 * LoginSharedViewModel as a password and closes the dialog, and a failure shows a warning. The
 * birth date comes from a spinner date picker whose callback is this fragment.
 */
package com.lorvotia.rsudsaragih.view.fragments.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseDialogFragment
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.utils.Tools
import com.lorvotia.rsudsaragih.view.activities.login.LoginSharedViewModel
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterFragment: BaseDialogFragment(), DatePickerDialog.OnDateSetListener {
    // CONSTRUCTOR
    private var date = Calendar.getInstance()
    /**
     * Year, month and day start from the current date with a 0-based month, but onDateSet
     * overwrites the month with a 1-based value, so its meaning changes after the first pick.
     */
    private var thisAYear = date[Calendar.YEAR]
    private var thisAMonth = date[Calendar.MONTH]
    private var thisADay = date[Calendar.DAY_OF_MONTH]

    // VIEWMODEL
    private val vm: RegisterViewModel by viewModel()

    // SHARED VIEWMODEL
    // Using Parent Shared ViewModel
    private val vmShared: LoginSharedViewModel by activityViewModels()

    // =============================================================================================
    // LIFECYCLE
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.popup_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // vmHandle is called here because its observer is bound to viewLifecycleOwner, which only
        // exists once the view has been created.
        getSession()
        vmHandle()

        view.findViewById<EditText>(R.id.editTglLahirRegister).setOnClickListener {
            // The picker always opens on 1 January 1970 (month 0 is January), not on the date
            // picked last.
            showDate(1970, 0, 1, R.style.DatePickerSpinner)
        }

        // ONACTION KEYBOARD
        view.findViewById<EditText>(R.id.editNamaLengkap).setOnEditorActionListener { textView, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    textView.isFocusable = true
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard's own next-field
            // handling still runs.
            false
        }

        view.findViewById<EditText>(R.id.editNomorHP).setOnEditorActionListener { textView, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    textView.isFocusable = true
                }
            }
            false
        }

        view.findViewById<EditText>(R.id.editTglLahirRegister).setOnEditorActionListener { textView, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    textView.isFocusable = true
                }
            }
            false
        }

        // Selesai di NIK langsung validasi
        view.findViewById<EditText>(R.id.editNIKRegister).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Pressing done on the NIK field runs the same checks as the register button.
                    validate()
                }
            }
            false
        }

        // ONCLICK
        view.findViewById<Button>(R.id.btnRegPasienBaru).setOnClickListener {
            validate()
        }

        // FIRST STATE
        view.findViewById<EditText>(R.id.editTglLahirRegister).setText("${thisADay}-${
            Tools.changeDateFormat((thisAMonth + 1).toString(), "MM", "MMM")
        }-1970")
    }

    // =============================================================================================
    // VALIDATE
    private fun validate() {
        // The fields are checked in two groups: name and phone first, then birth date and NIK only
        // after the phone length has passed.
        val editTextList: List<EditText> = listOf(
            view!!.findViewById(R.id.editNamaLengkap),
            view!!.findViewById(R.id.editNomorHP)
        )
        val editTextLists: List<EditText> = listOf(
            view!!.findViewById(R.id.editTglLahirRegister),
            view!!.findViewById(R.id.editNIKRegister)
        )
        if (FormValidation.validate(editTextList)) {
            // A phone number of 1 to 7 characters is refused with a toast; a length of 0 is not in
            // 1..7 and falls to the else branch.
            when (view!!.findViewById<EditText>(R.id.editNomorHP).text.length) {
                in 1..7 -> {
                    toast("Nomor telepon harus lebih dari 7 digit")
                }
                else    -> {
                    if (FormValidation.validate(editTextLists)) {
                        // Data pendaftaran
                        val param: HashMap<String, String> = hashMapOf(
                            "no_ktp"        to view!!.findViewById<EditText>(R.id.editNIKRegister).text.toString(),
                            "nama"          to view!!.findViewById<EditText>(R.id.editNamaLengkap).text.toString(),
                            "tanggal_lahir" to view!!.findViewById<EditText>(R.id.editTglLahirRegister).text.toString(),
                            "no_telp"       to view!!.findViewById<EditText>(R.id.editNomorHP).text.toString()
                        )

                        // Alert Dialog Konfirmasi
                        val confirm = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        confirm.cancelText = "Tidak"
                        confirm.confirmText = "Ya"
                        confirm.titleText = "Pastikan nomor yang anda masukkan benar"
                        confirm.contentText = "Password akan dikirim \nke nomor yang anda masukkan"
                        confirm.setCancelClickListener {
                            confirm.dismissWithAnimation()
                        }
                        // Only the Ya button starts registration; Tidak just closes the dialog and
                        // leaves the form as it was.
                        confirm.setConfirmClickListener {
                            confirm.dismissWithAnimation()
                            vm.registerPasienBaru(param)
                        }
                        confirm.show()
                    }
                }
            }
        }
    }

    // =============================================================================================
    // HANDLE VIEWMODEL
    private fun vmHandle() {
        vm.event.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            // Every event either shows or hides the progress dialog, so the view model's loading
            // event (true, null, null) opens it and its result event (false, …) closes it.
            if (it.isLoading) {
                showLoading("Mendaftar...")
            } else {
                pDialog?.dismissWithAnimation()
            }
            // isSuccess is null on the loading event, so result handling is skipped for it.
            if (it.isSuccess != null) {
                if (it.isSuccess == true) {
                    if (it.message != null) {
                        // The success message is stored as the password in the activity-shared
                        // view model before this dialog closes; a success with no message leaves
                        // the dialog open.
                        vmShared.setPassword(it.message.toString())
                        dismiss()
                    }
                } else {
                    if (it.message != null) {
                        // On failure the returned message becomes the warning title and the form
                        // stays filled, so the user can correct it and try again.
                        val warning = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        warning.confirmText = "Tutup"
                        warning.titleText = it.message.toString()
                        warning.setConfirmClickListener {
                            warning.dismissWithAnimation()
                        }
                        warning.show()
                    }
                }
            }
        })
    }

    // =============================================================================================
    // DatePicker
    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // GET BIRTHDAY DATE
        thisAMonth = monthOfYear + 1  // I Added +1 because i.e January is equal 0
        thisADay   = dayOfMonth
        thisAYear  = year

        // Only the day is zero-padded. For example, picking 7 May 1990 gives monthOfYear 4, so
        // thisAMonth becomes 5, hariS becomes "07", and the text is "07-", the month changed from
        // MM to MMM, then "-1990".
        var hariS = thisADay.toString()
        if (dayOfMonth.toString().length == 1) {
            hariS = "0$thisADay"
        }

        this@RegisterFragment.view!!.findViewById<EditText>(R.id.editTglLahirRegister).setText("${hariS}-${
            Tools.changeDateFormat(thisAMonth.toString(), "MM", "MMM")
        }-${year}")
        // The field is enabled again after every pick.
        this@RegisterFragment.view!!.findViewById<EditText>(R.id.editTglLahirRegister).isEnabled = true
    }

    /**
     * Builds the picker with the activity as context and this fragment as callback, so the chosen
     * date arrives in onDateSet; monthOfYear is 0-based here.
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
