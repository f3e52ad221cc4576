package app.page.service;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.service.ServicePage;

public final class ServiceProgramCopyClickListener implements View.OnClickListener {
    public final ServicePage page;

    public ServiceProgramCopyClickListener(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicePage servicePage = this.page;
        // Shows the last hex dump only while deviceConnected. hexDump is never null, because the
        // observer stores "" for a missing dump.
        if (servicePage.deviceConnected) {
            servicePage.showMessage(servicePage.hexDump);
        } else {
            servicePage.showMessageRes(R.string.page_menu_illegal_action_message_settings_page);
        }
    }
}
