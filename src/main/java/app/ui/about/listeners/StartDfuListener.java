/*
 * Starts DfuActivity as a new screen on click. The page's current context is the intent's source.
 */
package app.ui.about.listeners;

import android.content.Intent;
import android.view.View;

import com.brinovio.canblu.dfu.DfuActivity;
import com.brinovio.canblu.view.pages.app.AboutAppPage;

public final class StartDfuListener implements View.OnClickListener {
  public final AboutAppPage page;

  public StartDfuListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    page.startActivity(new Intent(page.getContext(), DfuActivity.class));
  }
}
