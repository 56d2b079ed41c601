/*
 * Runs the login screen. The spinner chooses whether the first field holds a medical record number
 * or a phone number, and validate turns the two fields into a parameter map for
 * LoginViewModel.login. vmHandle watches the view model's event LiveData: it shows or dismisses a
 * loading dialog, then either opens MbiActivity and finishes or shows a warning dialog.
 * Reset-password and register forms open as dialog fragments. Any non-null string set on the
 * shared view model's password LiveData appears in a snackbar.
 */
package com.lorvotia.rsudsaragih.view.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.material.snackbar.Snackbar
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.view.activities.mbi.MbiActivity
import com.lorvotia.rsudsaragih.view.fragments.pasien_lama.PasienLamaFragment
import com.lorvotia.rsudsaragih.view.fragments.reset_pass.ResetPassFragment

import kotlinx.android.synthetic.main.activity_login.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {
    private val vm: LoginViewModel by viewModel()
    /**
     * by viewModels() scopes this instance to the activity, so fragments asking for the activity's
     * view model get the same object.
     */
    private val vmShared: LoginSharedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        getSession()
        findViewById<TextView>(R.id.btnResetPassword).setOnClickListener {
            editUsername.clearFocus()
            editPassword.clearFocus()
            ResetPassFragment().show(supportFragmentManager, "ResetPassFragment")
        }
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            editUsername.clearFocus()
            editPassword.clearFocus()
            PasienLamaFragment().show(supportFragmentManager, "RegisterPassFragment")
        }

        // The event observer is attached during onCreate, before any tap can call vm.login, so no
        // login result goes unobserved.
        vmHandle()

        btnMasuk.setOnClickListener {
            validate()
        }

        // Returning false keeps the default handling, so focus still moves on.
        editUsername.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                v.isFocusable = true
            }
            false
        }
        // The keyboard's done key submits like btnMasuk. Returning false lets the default handling
        // run too.
        editPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validate()
            }
            false
        }

        spinnerLogin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the medical record number mode. validate uses the same index to
                // decide whether the text goes under no_rm or username.
                if (position == 0) {
                    editUsername.hint = "Nomor RM"
                } else {
                    editUsername.hint = "Nomor HP"
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // The observer is bound to this activity's lifecycle. A null value is ignored, and any
        // other value is passed to snackINF as both message and pass.
        vmShared.getPassword()
            .observe(this, {
                if (it != null) {
                    val layout: CoordinatorLayout = findViewById(R.id.coordinator)
                    snackINF(layout, it, it)
                }
            })
    }

    /**
     * Nothing is sent unless FormValidation accepts both fields. Both modes send all three keys
     * and leave the unused identifier empty. For example, with position 1 and "0812" typed, the
     * map is username "0812", no_rm "" and password as typed.
     */
    private fun validate() {
        if (FormValidation.validate(listOf(editUsername, editPassword))) {
            val map = HashMap<String, String>()
            if (spinnerLogin.selectedItemPosition == 0) {
                map["username"] = ""
                map["no_rm"] = editUsername.text.toString()
                map["password"] = editPassword.text.toString()
            } else {
                map["username"] = editUsername.text.toString()
                map["no_rm"] = ""
                map["password"] = editPassword.text.toString()
            }
            vm.login(map)

        }
    }

    private fun vmHandle() {
        vm.event.observe(this, {
            if (it != null) {
                if (it.isLoading){
                    showLoading("Masuk...")
                } else{
                    // The safe call skips dismissal when no loading dialog exists.
                    pDialog?.dismissWithAnimation()
                }

                // Only an event that carries both a success flag and a message leads to navigation
                // or a dialog. Loading-only events stop after the dialog toggle.
                if (it.isSuccess != null && it.message != null){
                    if (it.isSuccess == true){
                        toast(it.message)
                        val intent = Intent(this, MbiActivity::class.java)
                        // NEW_TASK with CLEAR_TOP starts MbiActivity, and finish() removes the
                        // login screen so Back does not return to it.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else{
                        // A failed login keeps the user here and shows the server message in a
                        // warning dialog that only closes itself.
                        val dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        dialog.setConfirmText("Tutup")
                        dialog.setTitleText("${it.message}")
                        dialog.setConfirmClickListener { dialog.dismissWithAnimation() }
                        dialog.show()
                    }
                }
            }
        })
    }


    private fun snackINF(view: View, message: String, pass: String) {
        // LENGTH_INDEFINITE keeps the snackbar visible until the user taps "Tutup".
        val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("Tutup", View.OnClickListener {
            snackbar.dismiss()
        })
        snackbar.show()
    }
}
