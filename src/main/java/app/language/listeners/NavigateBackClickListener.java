package app.language.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.language.LanguagePage;


/**
 * Back button on the language page. It navigates up with the nav controller found for this page.
 */
public final class NavigateBackClickListener implements View.OnClickListener {
    public final LanguagePage page;

    public NavigateBackClickListener(LanguagePage languagePage) {
        this.page = languagePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LanguagePage languagePage = this.page;
        // findNavController throws IllegalStateException when the page is not hosted in a
        // NavHostFragment.
        NavController navController = NavHostFragment.findNavController(languagePage);
        navController.navigateUp();
    }
}
