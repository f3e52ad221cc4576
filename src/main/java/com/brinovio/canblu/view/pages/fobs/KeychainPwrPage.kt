/*
 * Shows the keychain power page: it inflates its layout and gives the back icon and the action
 * button each a listener built around the page.
 */
package com.brinovio.canblu.view.pages.fobs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.keychain.ui.PwrPageActionClickListener
import app.keychain.ui.PwrPageBackClickListener
import app.main.fragment.MainFragment
import com.ets.qsafe.id.can.R

class KeychainPwrPage : MainFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The view is returned unattached, and the fragment adds it to the container itself.
        return inflater.inflate(R.layout.page_keychain_pwr, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        requireView().findViewById<ImageView>(R.id.pageKeychainPwrHamburger)
            .setOnClickListener(PwrPageBackClickListener(this))

        requireView().findViewById<Button>(R.id.pageKeychainPwrButton)
            .setOnClickListener(PwrPageActionClickListener(this))
    }
}
