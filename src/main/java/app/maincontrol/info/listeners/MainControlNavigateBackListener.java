/*
 * Back button handler for the main-control info page. Each click finds the nav controller that
 * hosts the page and navigates up from it.
 */
package app.maincontrol.info.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage;


public final class MainControlNavigateBackListener implements View.OnClickListener {
    public final MainControlInfoPage page;

    public MainControlNavigateBackListener(MainControlInfoPage mainControlInfoPage) {
        this.page = mainControlInfoPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainControlInfoPage mainControlInfoPage = this.page;
        // The controller is looked up on every click instead of being stored, so it always matches
        // the page's current host.
        NavController navController = NavHostFragment.findNavController(mainControlInfoPage);
        navController.navigateUp();
    }
}
