/*
 * Keeps the plus page's widgets in step with the service state, redrawing from the new state alone
 * rather than from a diff against the last one. Each widget is fetched anew through
 * page2.getView() and findViewById for every call, so the observer holds no view references and
 * reads only the page, App.prefs and the state. The two switches are independent: a state may
 * change the car but not the phone, or the reverse. Besides drawing, it writes the service boot
 * flag in the shared App.prefs and reads the bonded device from it.
 */
package app.page.menu;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.delegates.ServiceState;
import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.components.wave.WaveView;
import com.brinovio.canblu.view.pages.plus.PlusPage;

import app.prefs.AppPrefs;
import app.ui.main.tasks.MainActivityCallbacks;

import androidx.lifecycle.Observer;


/**
 * Applies each emitted ServiceState to this page: car tint and waves, phone plus icon and waves,
 * then the button and glow, then navigateToStartPage when a device is saved.
 */
public final class PlusStateObserver implements Observer<ServiceState> {
    /**
     * The fragment whose view and colour getters every update reads; it is fixed at construction,
     * so one observer serves one page.
     */
    public final PlusPage page;

    public PlusStateObserver(PlusPage page) {
        this.page = page;
    }

    @Override
    public final void onChanged(ServiceState obj) {
        // Holder for each fresh getView() result; it is overwritten before every lookup and never
        // kept between widgets.
        View view;
        PlusPage page2 = this.page;
        ServiceState state = obj;
        // Car icon and its waves
        switch (state) {
            // RECONNECT, DISBAND and UNPAIR share the same car handling as SEARCHING;
            // RECONNECT_TIMEOUT, SEARCH_RESET_INTERVAL and any unlisted state leave the car icon
            // and waves as the previous state left them.
            case RECONNECT:
            case DISBAND:
            case UNPAIR:
                // Not-connected tint on the car, then its waves stopped, so the car shows no
                // activity for these states.
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getNotConnectedColor(), PorterDuff.Mode.SRC_IN));
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).stopWave();
                break;
            case RECONNECT_TIMEOUT:
            default:
                break;
            // Does exactly what the RECONNECT, DISBAND and UNPAIR group does; it is a separate
            // branch only in layout.
            case SEARCHING:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getNotConnectedColor(), PorterDuff.Mode.SRC_IN));
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).stopWave();
                break;
            case SEARCH_RESET_INTERVAL:
                break;
            // CONNECTED, BONDING and BONDED all tint the car as connected and run the waves, with the colour
            // picked by dark mode.
            case CONNECTED:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getConnectedColor(), PorterDuff.Mode.SRC_IN));
                // The wave colour resource is chosen by isDarkMode and set before startWave is
                // called; the car tint itself uses getConnectedColor in both modes.
                if (page2.isDarkMode()) {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected_dark_mode);
                } else {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected);
                }
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).startWave();
                break;
            // Identical to CONNECTED, so there is no visual step between connecting, bonding and
            // being bonded.
            case BONDING:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getConnectedColor(), PorterDuff.Mode.SRC_IN));
                if (page2.isDarkMode()) {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected_dark_mode);
                } else {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected);
                }
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).startWave();
                break;
            // Same again as CONNECTED; a change to the connected look must be made in all three
            // branches to keep them matching.
            case BONDED:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getConnectedColor(), PorterDuff.Mode.SRC_IN));
                if (page2.isDarkMode()) {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected_dark_mode);
                } else {
                    view = page2.getView();
                    ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_connected);
                }
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).startWave();
                break;
            // DATA_FETCHED keeps the connected tint but stops the waves, after setting the
            // not-connected wave colour.
            case DATA_FETCHED:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusCar))).setColorFilter(new PorterDuffColorFilter(page2.getConnectedColor(), PorterDuff.Mode.SRC_IN));
                // The wave colour is reset here even though the waves are stopped, so they hold
                // the not-connected colour until a connected state sets one again.
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).setWaveColor(R.color.wave_not_connected);
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusCarWaves))).stopWave();
                break;
        }
        // Phone "plus" icon and its waves
        switch (state) {
            // Only these states re-enable the plus icon. Any other state leaves it as it was.
            case RECONNECT:
            case DISBAND:
            case UNPAIR:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setEnabled(true);
                // This drawable id is only set when the icon is enabled; the branches below that
                // disable the icon set a different id.
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setImageResource(2131230896);
                // The phone waves stop for these states, so nothing animates on the phone side
                // while the icon is enabled again.
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusPhoneWaves))).stopWave();
                // Turns service boot on when getEnableServiceBoot reads false. Nothing is written
                // while prefs is null.
                AppPrefs appPrefs = App.prefs;
                if (appPrefs != null && !appPrefs.getEnableServiceBoot()) {
                    AppPrefs appPrefs2 = App.prefs;
                    if (appPrefs2 != null) {
                        appPrefs2.setEnableServiceBoot(true);
                    }
                }
                break;
            // These states disable the plus icon and keep its waves running. DATA_FETCHED does the
            // same but stops them.
            case SEARCHING:
            case CONNECTED:
            case BONDING:
            case BONDED:
                // The image is swapped before the icon is disabled, so it stops taking clicks in
                // every state from SEARCHING to BONDED.
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setImageResource(2131230895);
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setEnabled(false);
                // Phone waves always use the not-connected colour, unlike the car waves, which
                // switch to a connected colour for CONNECTED, BONDING and BONDED.
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusPhoneWaves))).setWaveColor(R.color.wave_not_connected);
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusPhoneWaves))).startWave();
                break;
            case DATA_FETCHED:
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setImageResource(2131230895);
                view = page2.getView();
                ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPhonePlus))).setEnabled(false);
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusPhoneWaves))).setWaveColor(R.color.wave_not_connected);
                view = page2.getView();
                ((WaveView) (view == null ? null : view.findViewById(R.id.pagePlusPhoneWaves))).stopWave();
                break;
            default:
                break;
        }
        // Button and glow are set on every emission, even for states both switches skip:
        // SEARCH_RESET_INTERVAL, for example, leaves both icons untouched yet still disables the
        // button and hides the glow.
        boolean dataFetched = state == ServiceState.DATA_FETCHED;
        view = page2.getView();
        ((Button) (view == null ? null : view.findViewById(R.id.pagePlusButton))).setEnabled(dataFetched);
        // Tint and enabled flag come from the same boolean, enabled colour for DATA_FETCHED and
        // disabled colour otherwise; the filter is put on the background drawable, so the button
        // text is not tinted.
        view = page2.getView();
        ((Button) (view == null ? null : view.findViewById(R.id.pagePlusButton))).getBackground().setColorFilter(new PorterDuffColorFilter(dataFetched ? page2.getEnabledColor() : page2.getDisabledColor(), PorterDuff.Mode.SRC_IN));
        // GONE rather than INVISIBLE, so the glow takes no layout space until data is fetched.
        view = page2.getView();
        ((ImageView) (view == null ? null : view.findViewById(R.id.pagePlusPointGlow))).setVisibility(dataFetched ? View.VISIBLE : View.GONE);
        // Fires on every emission while a device is saved, not only when the state changes. It is
        // skipped when prefs or the callbacks are null.
        AppPrefs prefs = App.prefs;
        // The bonded device is checked only after every view update above, so the page is redrawn
        // for this state before navigation is asked for.
        if ((prefs == null ? null : prefs.getBondedDevice()) != null) {
            MainActivityCallbacks mainActivityCallbacks = page2.getMainActivity();
            if (mainActivityCallbacks != null) {
                mainActivityCallbacks.navigateToStartPage();
            }
        }
    }
}
