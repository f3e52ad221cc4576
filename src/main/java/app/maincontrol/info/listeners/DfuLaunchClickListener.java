/*
 * Starts DfuActivity when the main-control info page's button is clicked. It builds the intent
 * from the page's context and launches it through the page's activity.
 */
package app.maincontrol.info.listeners;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.brinovio.canblu.dfu.DfuActivity;
import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage;


public final class DfuLaunchClickListener implements View.OnClickListener {
    public final MainControlInfoPage page;

    public DfuLaunchClickListener(MainControlInfoPage mainControlInfoPage) {
        this.page = mainControlInfoPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainControlInfoPage mainControlInfoPage = this.page;
        Intent intent = new Intent(mainControlInfoPage.getContext(), DfuActivity.class);
        ComponentActivity activity = mainControlInfoPage.getActivity();
        // When getActivity() yields null, nothing is launched.
        if (activity != null) {
            // The activity is launched for a result with request code 1004, so its reply reaches
            // the host activity's onActivityResult tagged with that code.
            activity.startActivityForResult(intent, 1004);
        }
    }
}
