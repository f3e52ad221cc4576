/*
 * Fragment that shows main control info by observing the activity-scoped MainViewModel's info
 * through MainControlInfoObserver. It wires back, reload and BLE-date click listeners, each of
 * which receives this page. The public fields keep tap and connection state outside the view, and
 * @JvmField exposes them as plain fields to Java callers. navigateToServiceMenu opens the service
 * menu in full or compact mode.
 */
package com.brinovio.canblu.view.pages.main_control

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.components.list_items.InfoListItemView
import com.brinovio.canblu.view.pages.service.ServiceMenuMode

import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.maincontrol.info.listeners.BleCountDownTimer
import app.maincontrol.info.listeners.DfuLaunchClickListener
import app.maincontrol.info.listeners.InfoReloadClickListener
import app.maincontrol.info.listeners.MainControlInfoObserver
import app.maincontrol.info.listeners.MainControlNavigateBackListener
import app.maincontrol.info.listeners.ServiceMenuAction

class MainControlInfoPage : MainFragment() {

    lateinit var viewModel: MainViewModel
    @JvmField var deviceConnected: Boolean = false
    @JvmField var tapTimer: CountDownTimer? = null
    @JvmField var tapCount: Int = 0
    var lastBleTimestamp: Long = 0L


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(activity!!)[MainViewModel::class.java]
        return inflater.inflate(R.layout.page_main_control_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.pageMainControlInfoHamburger).setOnClickListener(MainControlNavigateBackListener(this))

        requireView().findViewById<Button>(R.id.pageMainControlInfoButton).setOnClickListener(InfoReloadClickListener(this))

        requireView().findViewById<InfoListItemView>(R.id.pageMainControlInfoBleDate).setOnClickListener(DfuLaunchClickListener(this))

        viewModel.info.observe(viewLifecycleOwner, MainControlInfoObserver(this))

        // TIMER
        tapTimer = BleCountDownTimer(this, 5, 10, 30 * 60 * 1000L, 1000L)
    }


    fun navigateToServiceMenu(isFullMode: Boolean) {
        val action = ServiceMenuAction(
            if (isFullMode) ServiceMenuMode.FULL else ServiceMenuMode.COMPACT
        )

        // The page navigates only while it is the current destination. A repeated call after the
        // page has been left is dropped instead of running the action from another destination.
        findNavController().takeIf {
            it.currentDestination?.id == R.id.mainControlInfoPage
        }?.navigate(action)
    }

}
