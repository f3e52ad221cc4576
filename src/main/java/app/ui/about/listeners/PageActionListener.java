/*
 * On click, asks the hosting main activity callbacks to go to the start page. If the page has no
 * such activity, the click does nothing.
 */
package app.ui.about.listeners;

import android.view.View;

import com.brinovio.canblu.view.pages.app.AboutAppPage;

import app.ui.main.tasks.MainActivityCallbacks;

public final class PageActionListener implements View.OnClickListener {
  public final AboutAppPage page;

  public PageActionListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    MainActivityCallbacks mainActivity = page.getMainActivity();
    if (mainActivity != null) {
      mainActivity.navigateToStartPage();
    }
  }
}
