/*
 * Settings screen fragment that inflates page_settings and wires its button and hamburger image to
 * click listeners, each given this page. While the view lives, an InfoObserver follows the info of
 * the activity-scoped MainViewModel.
 */
package com.brinovio.canblu.view.pages.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.ui.pages.settings.ButtonClickListener
import app.ui.pages.settings.HamburgerClickListener
import app.ui.pages.settings.InfoObserver
import com.ets.qsafe.id.can.R

class SettingsPage : MainFragment() {
    lateinit var viewModel: MainViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The provider is scoped to the activity, so this MainViewModel is shared with the
        // activity's other fragments. It must be assigned here because onViewCreated reads it.
        viewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
        return inflater.inflate(R.layout.page_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<Button>(R.id.pageSettingsButton).setOnClickListener(ButtonClickListener(this))
        this.view!!.findViewById<ImageView>(R.id.pageSettingsHamburger).setOnClickListener(HamburgerClickListener(this))
        viewModel.info.observe(viewLifecycleOwner, InfoObserver(this))
    }

}
