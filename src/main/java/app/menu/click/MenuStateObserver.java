/*
 * Keeps the menu page in step with the observed CanbusState. Each change copies the connected flag
 * into the page, where the settings and info click listeners read it. It then rewrites the
 * device-info and settings subtitles, and shows or hides the remove-pairing item and sets its
 * action.
 */
package app.menu.click;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import app.canbus.control.CanbusState;
import app.prefs.AppPrefs;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.components.list_items.InfoListItemView;
import com.brinovio.canblu.view.pages.menu.MenuPage;
import com.brinovio.canblu.view.pages.menu.PageMenuMode;

import kotlin.jvm.internal.Intrinsics;

/**
 * Observer that updates the menu items from the device state
 */
public final class MenuStateObserver implements Observer {
    /**
     * called when the device state changed
     *
     * @param t new device state
     */
    @Override
    public void onChanged(Object t) {
        // A value that is not a CanbusState throws ClassCastException here.
        CanbusState state = (CanbusState) t;
        // Written first because the subtitles and the remove-pairing check below read it, as do
        // the settings and info click listeners.
        page.deviceConnected = state.getConnected();
        // Can be null when the page has no context; every subtitle built below is then null.
        Context context = page.getContext();
        // Connected with no connected devices shows "downloading". Connected with some shows their
        // count, for example 2 devices formats as 2. Disconnected shows "not connected".
        String mainControlInfoSubtitle = page.deviceConnected
                ? state.getConnectedDevices().isEmpty()
                ? (context == null ? null : context.getString(R.string.page_main_control_info_downloading_info))
                : (context == null ? null : context.getString(R.string.page_menu_device_info_subtitle, state.getConnectedDevices().size()))
                : (context == null ? null : context.getString(R.string.page_menu_device_not_connected));
        InfoListItemView mainControlInfoView = page.getView().findViewById(R.id.pageMenuDeviceInfo);
        mainControlInfoView.setSubtitle(mainControlInfoSubtitle);

        // Service mode is a nullable Boolean: TRUE shows on and FALSE shows off. Null falls back
        // to downloading while connected, or to not connected otherwise.
        String serviceModeSubtitle = Intrinsics.areEqual(state.getServiceMode(), Boolean.TRUE)
                ? (context == null ? null : context.getString(R.string.page_menu_service_mode_on))
                : Intrinsics.areEqual(state.getServiceMode(), Boolean.FALSE)
                ? (context == null ? null : context.getString(R.string.page_menu_service_mode_off))
                : page.deviceConnected
                ? (context == null ? null : context.getString(R.string.page_main_control_info_downloading_info))
                : (context == null ? null : context.getString(R.string.page_menu_device_not_connected));
        InfoListItemView serviceModeView = page.getView().findViewById(R.id.pageMenuSettings);
        serviceModeView.setSubtitle(serviceModeSubtitle);

        AppPrefs prefs = App.prefs;
        // Unpairing is offered only when disconnected and a bonded device is stored; a null prefs
        // object counts as no bonded device.
        boolean showRemovePairing = !page.deviceConnected && prefs != null && prefs.getBondedDevice() != null;
        InfoListItemView unpairItemView = page.getView().findViewById(R.id.pageMenuRemovePairing);
        // Visibility also requires FULL page mode, but the action item below depends only on
        // showRemovePairing, so a hidden item can still hold a RemovePairingAction.
        unpairItemView.setVisibility(showRemovePairing && page.getArgs().getPageMode() == PageMenuMode.FULL ? View.VISIBLE : View.GONE);
        if (showRemovePairing) {
            InfoListItemView itemView = page.getView().findViewById(R.id.pageMenuRemovePairing);
            itemView.setActionItem(new RemovePairingAction(page));
        } else {
            InfoListItemView itemView = page.getView().findViewById(R.id.pageMenuRemovePairing);
            // Replaces any action set by an earlier disconnected update once unpairing is no
            // longer offered.
            itemView.setActionItem(PairingActions.NONE);
        }
    }

    /**
     * Page whose flag and views every update writes to.
     */
    private final MenuPage page;

    /**
     * Create observer
     *
     * @param page page to observe
     */
    public MenuStateObserver(MenuPage page) {
        this.page = page;
    }
}
