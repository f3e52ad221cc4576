/*
 * Stops the page's service and auto-scan timers, then asks the main activity to start a program
 * scan.
 */
package app.page.service;

import android.view.View;

import com.brinovio.canblu.view.pages.service.ServicePage;

import app.ui.main.tasks.MainActivityCallbacks;
import app.gesture.RepeatTimer;

public final class ServiceStopClickListener implements View.OnClickListener {
    public final ServicePage page;

    public ServiceStopClickListener(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicePage servicePage = this.page;
        RepeatTimer serviceTimer = servicePage.serviceTimer;
        serviceTimer.getTimer().cancel();
        RepeatTimer scanTimer = servicePage.autoScanTimer;
        scanTimer.getTimer().cancel();
        // Null-checked, so with no main activity callback the timers are still stopped but no scan
        // begins.
        MainActivityCallbacks mainCallbacks = servicePage.getMainActivity();
        if (mainCallbacks != null) {
            mainCallbacks.startProgramScan();
        }
    }
}
