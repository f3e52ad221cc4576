/*
 * Opens an email composer for support on click. The ACTION_SENDTO intent takes its data URI from
 * one string resource and its subject from another, so an app that handles that URI receives the
 * message. When no installed activity resolves the intent, a long toast is shown and nothing is
 * started.
 */
package app.ui.about.listeners;

import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.app.AboutAppPage;

import app.util.ToastUtils;

public final class SupportEmailListener implements View.OnClickListener {
  public final AboutAppPage page;

  public SupportEmailListener(AboutAppPage page) {
    this.page = page;
  }

  @Override
  public final void onClick(View v) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SENDTO);
    intent.setType("message/rfc822");
    Context context = page.getContext();
    intent.setData(Uri.parse(context == null ? null : context.getString(R.string.page_about_app_support_email)));
    Context subjectContext = page.getContext();
    intent.putExtra(Intent.EXTRA_SUBJECT,
      subjectContext != null ? subjectContext.getString(R.string.page_about_app_support_email_topic) : null);
    if (intent.resolveActivity(page.getContext().getPackageManager()) != null) {
      page.startActivity(intent);
    } else {
      ToastUtils.showToast(page, R.string.no_application_found_for_action, Toast.LENGTH_LONG);
    }
  }
}
