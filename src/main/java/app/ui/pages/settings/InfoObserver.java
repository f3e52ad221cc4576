/*
 * Rebinds the settings rows whenever the observed CanbusState changes, so the action of each row
 * always holds the latest state.
 */
package app.ui.pages.settings;

import android.view.View;

import androidx.lifecycle.Observer;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.components.list_items.InfoListItemView;
import com.brinovio.canblu.view.pages.settings.SettingsPage;

import app.canbus.control.CanbusState;
import unnamed.SettingsPageLambda;

/**
 * Gives the settings rows their actions for the current device state: key programming (0),
 * reconnect (1) and PIN programming (2).
 */
public final class InfoObserver implements Observer {
    public final SettingsPage page;

    public InfoObserver(SettingsPage page) {
        this.page = page;
    }

    @Override
    public final void onChanged(Object obj) {
        // The observed value must be a CanbusState; anything else throws ClassCastException.
        CanbusState state = (CanbusState) obj;
        // Observed with the view's lifecycle, so the view exists here.
        View view = page.getView();
        ((InfoListItemView) view.findViewById(R.id.pageSettingsKeychainProgramming)).setActionItem(new SettingsPageLambda(0, state, page));
        ((InfoListItemView) view.findViewById(R.id.pageSettingsReconnect)).setActionItem(new SettingsPageLambda(1, state, page));
        ((InfoListItemView) view.findViewById(R.id.pageSettingsPinProgramming)).setActionItem(new SettingsPageLambda(2, state, page));
    }
}
