package app.page.service;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.service.ServicePage;

public final class ServiceStatusCopyClickListener implements View.OnClickListener {
    public final ServicePage page;

    public ServiceStatusCopyClickListener(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ServicePage servicePage = this.page;
        // deviceConnected mirrors the last CanbusState's connected flag. logBuffer holds the
        // CAN1/CAN2/LIN1 status text that ServiceStateObserver rebuilds on each state.
        if (servicePage.deviceConnected) {
            servicePage.showMessage(servicePage.logBuffer.toString());
        } else {
            servicePage.showMessageRes(R.string.page_menu_illegal_action_message_settings_page);
        }
    }
}
