/*
 * Subclasses the DFU service so its notification points at DfuActivity and it reports isDebug as
 * false.
 */
package com.brinovio.canblu.dfu

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The Nordic DFU service that uploads the firmware to the main control. Its notification opens
 * DfuActivity.
 */
class DfuService : DfuBaseService() {

    override fun getNotificationTarget(): Class<out Activity> = DfuActivity::class.java

    override fun isDebug(): Boolean = false
}
