package app.page.menu;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.PageMenuMode;
import com.brinovio.canblu.view.pages.plus.PlusPage;

import reflect.cache.n_2;

import i.s.c.j_2;

/**
 * Opens the menu page in FULL mode from the plus page.
 */
public final class PlusMenuClickListener implements View.OnClickListener {
    public final PlusPage page;

    public PlusMenuClickListener(PlusPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        PlusPage page2 = this.page;
        int defaultIndex = PlusPage.defaultIndex;
        j_2.e(page2, "this$0");
        PageMenuMode full = PageMenuMode.FULL;
        j_2.e(full, "menuMode");
        ActionPlusPageToMenuPage actionPlusPageToMenuPage = new ActionPlusPageToMenuPage(full);
        j_2.f(page2, "$this$findNavController");
        NavController navController = NavHostFragment.I0(page2);
        j_2.b(navController, "NavHostFragment.findNavController(this)");
        n_2 destination = navController.c();
        // Navigates only when a destination exists and its h equals R.id.plusPage. A tap that
        // arrives once that no longer holds does nothing.
        if (destination != null && destination.h == R.id.plusPage) {
            j_2.f(page2, "$this$findNavController");
            NavController navController2 = NavHostFragment.I0(page2);
            j_2.b(navController2, "NavHostFragment.findNavController(this)");
            navController2.e(actionPlusPageToMenuPage);
        }
    }
}
