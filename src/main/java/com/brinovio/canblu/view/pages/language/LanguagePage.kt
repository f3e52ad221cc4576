/*
 * Language picker fragment that shows one language group from LanguageRepository in a vertical
 * RecyclerView, with the page acting as the adapter's LanguageCallback. Picking a language stores
 * its code in app prefs and recreates the activity. The two buttons go back and reload through
 * listeners that receive this page.
 */
package com.brinovio.canblu.view.pages.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.config.App

import app.main.fragment.MainFragment
import app.language.listeners.LanguageAdapter
import app.language.listeners.LanguageCallback
import app.language.listeners.LanguageRepository
import app.language.listeners.NavigateBackClickListener
import app.language.listeners.ReloadClickListener

class LanguagePage : MainFragment(), LanguageCallback {
    /**
     * Built on first use, so only once per fragment instance even if the view is rebuilt. A
     * missing "etsVer" key selects list 0; an index outside languageGroups throws.
     */
    val adapter: LanguageAdapter by lazy {
        LanguageAdapter(
            LanguageRepository.languageGroups[
                LanguageRepository.versionMap["etsVer"] ?: 0
            ],
            context!!
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.page_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.pageLanguageRecycler).let {
            val context = it.context
            it.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
            // The listener is set on each view build because the lazy adapter outlives the view.
            // notifyDataSetChanged then redraws the rows in the new RecyclerView.
            adapter.listener = this
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<ImageView>(R.id.pageLanguageHamburger).setOnClickListener(NavigateBackClickListener(this))

        requireView().findViewById<Button>(R.id.pageLanguageButton).setOnClickListener(ReloadClickListener(this))
    }

    override fun onLanguageSelected(language: Language) {
        // This check guards the activity!! below, so a selection that arrives after detach is
        // ignored.
        if (activity != null) {
            // Auto-connect is paused before the restart, and the progress is hidden after the
            // restart is requested.
            mainActivity?.pauseAutoConnect()
            val act = activity!!
            // The code is saved before recreate(), so it is already in prefs while the activity is
            // rebuilt.
            App.prefs?.appLanguage = language.languageCode
            act.recreate()
            mainActivity?.hideProgress()
        }
    }
}
