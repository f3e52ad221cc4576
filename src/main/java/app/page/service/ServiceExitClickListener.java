/*
 * Leaves the service page: the page's service timer and auto-scan timer are both cancelled, then
 * the page's NavController navigates up one level.
 */
package app.page.service;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.service.ServicePage;

import app.gesture.RepeatTimer;

public final class ServiceExitClickListener implements View.OnClickListener {
    public final ServicePage page;

    public ServiceExitClickListener(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicePage servicePage = this.page;
        RepeatTimer serviceTimer = servicePage.serviceTimer;
        serviceTimer.getTimer().cancel();
        RepeatTimer scanTimer = servicePage.autoScanTimer;
        scanTimer.getTimer().cancel();
        // findNavController needs the page to be a fragment inside a navigation host; otherwise it
        // throws IllegalStateException.
        NavController navController = NavHostFragment.findNavController(servicePage);
        navController.navigateUp();
    }
}
