/*
 * Shows a reset-password dialog where a spinner chooses whether the user is identified by medical
 * record number or by phone number, and the typed value is submitted with the button or the
 * keyboard Done action. validate builds the request map and passes it to
 * ResetPassViewModel.hitApi. vmHandle observes that view model's event to show loading, then
 * either hands the returned message to the activity-scoped LoginSharedViewModel and closes, or
 * shows a warning dialog. getSession and vmHandle run before any listener is attached.
 */
package com.lorvotia.rsudsaragih.view.fragments.reset_pass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseDialogFragment
import com.lorvotia.rsudsaragih.utils.FormValidation
import com.lorvotia.rsudsaragih.view.activities.login.LoginSharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ResetPassFragment : BaseDialogFragment() {
    /**
     * Scoped to this fragment through Koin, while vmShared is the host activity's instance, so the
     * result set on it outlives this dialog.
     */
    private val vm:ResetPassViewModel by viewModel()
    private val vmShared:LoginSharedViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.popup_reset_pass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSession()
        vmHandle()

        requireView().findViewById<Button>(R.id.btnResetPassword).setOnClickListener {
            validate()
        }

        // Done on the keyboard submits just like the button; handled stays false, so the action is
        // reported as not consumed.
        requireView().findViewById<EditText>(R.id.editResetPassword).setOnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validate()
            }
            handled
        }

        // Position 0 resets by medical record number, any other by phone number
        requireView().findViewById<Spinner>(R.id.spinnerReset).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // This only changes the hint; validate reads selectedItemPosition again at submit
                // time.
                if (position == 0){
                    requireView().findViewById<EditText>(R.id.editResetPassword).hint = "Nomor RM"
                }else{
                    requireView().findViewById<EditText>(R.id.editResetPassword).hint = "Nomor HP"
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
    }

    private fun validate(){
        var mValidate = listOf<EditText>(requireView().findViewById<EditText>(R.id.editResetPassword))

        // Nothing is sent unless FormValidation.validate accepts the field; both keys are always
        // sent, the unselected one empty, e.g. position 1 with input 12345 gives no_rm "" and
        // no_telp "12345".
        if(FormValidation.validate(mValidate)){
            val map:HashMap<String, String> = HashMap<String, String>()

            if(requireView().findViewById<Spinner>(R.id.spinnerReset).selectedItemPosition == 0){
                map["no_rm"] = requireView().findViewById<EditText>(R.id.editResetPassword).text.toString()
                map["no_telp"] = ""
            }else{
                map["no_rm"] = ""
                map["no_telp"] = requireView().findViewById<EditText>(R.id.editResetPassword).text.toString()
            }

            vm.hitApi(map)
        }
    }

    private fun vmHandle(){
        // Tied to viewLifecycleOwner, so events stop reaching this observer once the dialog's view
        // is destroyed.
        vm.event.observe(viewLifecycleOwner, Observer {
            if (it!=null){
                // Every event shows or hides the progress overlay, so the result event also clears
                // the loading begun by hitApi.
                if (it.isLoading){
                    showLoading2("Reset Kata Sandi...")
                }else{
                    hideLoading()
                }

                // A null isSuccess marks the loading event, which carries no result.
                if (it.isSuccess != null){
                    if(it.isSuccess) {
                        // With a null message nothing is stored and the dialog stays open.
                        it.message?.let {
                            vmShared.setPassword(it)
                            dismiss()
                        }
                    }else{
                        it.message?.let {
                            // The warning has one button, since the No button is hidden; Tutup
                            // closes only the warning and leaves the reset form open for another
                            // try.
                            dialogYesNo(false){
                                dialog: AlertDialog, view: View ->
                                view.findViewById<ImageView>(R.id.imgDialog).setImageResource(R.drawable.ic_dialog_warning)
                                view.findViewById<TextView>(R.id.textJudulDialog).text = "Perhatian"
                                view.findViewById<TextView>(R.id.textIsiDialog).text = it
                                view.findViewById<Button>(R.id.btnYesDialog).text = "Tutup"

                                view.findViewById<Button>(R.id.btnYesDialog).setOnClickListener {
                                    v->dialog.dismiss()
                                }

                                view.findViewById<Button>(R.id.btnNoDialog).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        })
    }

}
