package app.language.listeners;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.language.LanguagePage;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(languagePage, "this$0");
        Intrinsics.checkParameterIsNotNull(languagePage, "$this$findNavController");
        // findNavController throws IllegalStateException when the page is not hosted in a
        // NavHostFragment.
        NavController navController = NavHostFragment.findNavController(languagePage);
        Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
        navController.navigateUp();
    }
}
