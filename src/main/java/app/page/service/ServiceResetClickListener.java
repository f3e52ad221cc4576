package app.page.service;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.pages.service.ServicePage;

import app.prefs.AppPrefs;

public final class ServiceResetClickListener implements View.OnClickListener {
    public final ServicePage page;

    public ServiceResetClickListener(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicePage servicePage = this.page;
        AppPrefs prefs = App.prefs;
        // Without a language store the reset is skipped, but navigation still runs. The value is
        // stored as the string "0".
        if (prefs != null) {
            // Resets the stored login time through its property delegate
            prefs.setLoginTime("0");
        }
        NavController navController = NavHostFragment.findNavController(servicePage);
        navController.navigateUp();
    }
}
