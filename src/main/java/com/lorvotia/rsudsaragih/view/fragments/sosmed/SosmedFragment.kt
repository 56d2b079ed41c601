/*
 * A dialog of three social media buttons, each opening its string-resource address through
 * gotoUrl.
 */
package com.lorvotia.rsudsaragih.view.fragments.sosmed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvotia.rsudsaragih.R
import com.lorvotia.rsudsaragih.base.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_sosmed.*

/** The hospital's social media (their addresses are string resources), each opened in the browser. */
class SosmedFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sosmed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button is paired with a string resource id, and getString runs at click time, so
        // the current configuration's value is used. Adding a network means one more pair here and
        // a matching button in fragment_sosmed.
        mapOf(btnInstagram to R.string.urlInstagram, btnFacebook to R.string.urlFacebook, btnYoutube to R.string.urlYoutube)
            .forEach { (button, url) -> button.setOnClickListener { gotoUrl(getString(url)) } }
    }
}
