/*
 * Opens the manual link from a string resource in an external app on click. A missing context
 * leaves the URL null. Null and non-http(s) values fail URLUtil.isNetworkUrl and produce the long
 * "no application found" toast.
 */
package app.ui.about.listeners;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.app.AboutAppPage;

import app.util.ToastUtils;

public final class OpenManualLinkListener implements View.OnClickListener {
  public final AboutAppPage page;

  public OpenManualLinkListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    Context context = page.getContext();
    String url = context == null ? null : context.getString(R.string.page_about_app_manual_browser_link);
    if (URLUtil.isNetworkUrl(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Checked before startActivity, so a device with no matching handler gets the toast instead
      // of launching nothing.
      if (intent.resolveActivity(page.getContext().getPackageManager()) != null) {
        page.startActivity(intent);
      } else {
        ToastUtils.showToast(page, R.string.no_application_found_for_action, Toast.LENGTH_LONG);
      }
    } else {
      ToastUtils.showToast(page, R.string.no_application_found_for_action, Toast.LENGTH_LONG);
    }
  }
}
