/*
 * Moves back up one level in the page's navigation graph when the bound view is clicked, using the
 * NavController found for the page.
 */
package app.ui.about.listeners;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.brinovio.canblu.view.pages.app.AboutAppPage;

public final class NavigateUpListener implements View.OnClickListener {
  public final AboutAppPage page;

  public NavigateUpListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    NavHostFragment.findNavController(page).navigateUp();
  }
}
