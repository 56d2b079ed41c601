/*
 * Changes the signed-in user's password. On click, mismatched new and confirmation entries stop
 * with a toast. Otherwise all three fields go through FormValidation, are put in a map under the
 * API keys together with the session user id, and are passed to ChangePassViewModel.hitApi.
 * vmHandle observes the resulting events to show or dismiss the loading dialog, toast any message
 * and finish the activity on success.
 */
package com.lorvotia.rsudsaragih.view.activities.change_pass

import android.os.Bundle

import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseActivity
import com.lorvotia.rsudsaragih.utils.FormValidation

import kotlinx.android.synthetic.main.activity_change_pass.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangePassActivity : BaseActivity() {

    private val vm: ChangePassViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pass)
        getSession()

        setToolbar("Ubah Kata Sandi")
        vmHandle()

        btnUbahPassword.setOnClickListener {
            when {
                editPassBaru.text.toString() != editConfirmPass.text.toString() -> {
                    toast("Kata sandi baru dan kata sandi konfirmasi tidak sama!")
                }
                else -> {
                    val param = listOf("password_lama", "password_baru",
                        "confirm_password_baru")

                    val formInp = listOf(editPassLama, editPassBaru, editConfirmPass)

                    if (FormValidation.validate(formInp)){
                        val map = hashMapOf<String, String>()
                        // Keys and fields pair by index, so both lists must keep the same order;
                        // index 1 sends editPassBaru's text as password_baru.
                        param.forEachIndexed { i, key ->
                            map[key] = formInp[i].text.toString()
                        }
                        map["id_pengguna"] = sessionPref.idUser()!!

                        vm.hitApi(map)
                    }
                }
            }
        }
    }

    private fun vmHandle() {
        vm.event.observe(this) {
            it?.let { e ->
                if (e.isLoading) showLoading("Ubah Kata Sandi...")
                else pDialog?.dismissWithAnimation()

                // A null isSuccess counts as not successful, so only an explicit true closes the
                // screen.
                if (e.isSuccess != null && e.isSuccess){
                    finish()
                }
                if (e.message != null) toast(e.message)
            }
        }

    }
}
