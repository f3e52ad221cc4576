/*
 * Fills the rows of the main-control info page from each CanbusState it receives. Every row picks
 * its text by the same kind of rule: the value when known, a downloading placeholder from the
 * page's context while it is missing, and an empty string when the device is disconnected (for
 * most rows only while the value is still missing). It also copies the connection flag into the
 * page's deviceConnected field and attaches a fresh PinTouchListener to the program-number row on
 * each update. Rows are looked up by id in the page's current view on every call rather than
 * cached.
 */
package app.maincontrol.info.listeners;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.bluetooth.data.KeychainType;
import com.brinovio.canblu.view.components.list_items.InfoListItemView;
import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage;

import app.canbus.control.CanbusState;
import app.canbus.control.MainControl;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Observes {@link CanbusState} state
 * and updates the UI based on it.
 */
public final class MainControlInfoObserver implements Observer {
    public final MainControlInfoPage page;

    public MainControlInfoObserver(MainControlInfoPage mainControlInfoPage) {
        this.page = mainControlInfoPage;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Map keychainMap;
        String programNumberText;
        String programTypeText;
        String cpuText;
        String fobsText = null;
        String phonesText = null;
        Map phoneKeychainMap;
        MainControlInfoPage mainControlInfoPage = this.page;
        // The cast expects every observed value to be a CanbusState; any other type throws
        // ClassCastException here.
        CanbusState canbusState = (CanbusState) obj;
        // Stored on the page for PinTouchListener, which counts taps only while this flag is true
        // and otherwise shows the illegal-action dialog.
        mainControlInfoPage.deviceConnected = canbusState.getConnected();
        Boolean pin = canbusState.getPin();
        String pinText = null;
        // pin is a nullable Boolean, so there are three cases: true gives the in-memory text,
        // false the not-available text, and null (not yet read) the downloading text.
        boolean areEqual = Intrinsics.areEqual(pin, (Object) true);

        if (areEqual) {
            Context context = mainControlInfoPage.getContext();
            // If getContext() yields null, the text stays null and the row gets a null subtitle. The same
            // holds for every lookup below.
            if (context != null) {
                pinText = context.getString(R.string.page_main_control_info_pincode_in_memory);
            }
        } else if (Intrinsics.areEqual(pin, false)) {
            Context context = mainControlInfoPage.getContext();
            if (context != null) {
                pinText = context.getString(R.string.page_main_control_info_pincode_not_available);
            }
        } else {
            Context context = mainControlInfoPage.getContext();
            if (context != null) {
                pinText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        }
        View pinPageView = mainControlInfoPage.getView();
        InfoListItemView pinItem = (InfoListItemView) (pinPageView == null ? null : pinPageView.findViewById(R.id.pageMainControlInfoPin));
        // The row is blank only when the pin is still unknown and the device is disconnected. For
        // example, a null pin while connected keeps the downloading text, and a false pin while
        // disconnected still shows not available.
        pinItem.setSubtitle(canbusState.getPin() == null && !canbusState.getConnected() ? "" : pinText);
        // An empty device list is taken as data not yet loaded, so the fob row waits with the
        // downloading text.
        if (canbusState.getDevices().isEmpty()) {
            Context context = mainControlInfoPage.getContext();
            if (context != null) {
                fobsText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        } else {
            if (canbusState.getDevices().isEmpty()) {
                throw new NoWhenBranchMatchedException();
            }
            Context context = mainControlInfoPage.getContext();
            if (context != null) {
                keychainMap = canbusState.getKeychains();
                LinkedHashMap fobs = new LinkedHashMap();
                // Keeps only entries whose keychain type is KEYCHAIN, in the map's order. For
                // example, keychains of types KEYCHAIN, KEYCHAIN and SMARTPHONE_IOS give a fob
                // count of 2.
                for (Map.Entry entry : (Set<Map.Entry>) keychainMap.entrySet()) {
                    if (((Keychain) entry.getValue()).getKeychainType() == KeychainType.KEYCHAIN) {
                        fobs.put(entry.getKey(), entry.getValue());
                    }
                }
                // The number of matching entries is passed as the format argument of the fobs
                // string.
                fobsText = context.getString(R.string.page_main_control_info_fobs_amout, Integer.valueOf(fobs.size()));
            }
        }
        View fobsPageView = mainControlInfoPage.getView();
        InfoListItemView fobsItem = (InfoListItemView) (fobsPageView == null ? null : fobsPageView.findViewById(R.id.pageMainControlInfoFobs));
        // Unlike the pin row, the fob row is blanked whenever the device is disconnected, even if
        // a count was just computed.
        if (!canbusState.getConnected()) {
            fobsText = "";
        }
        fobsItem.setSubtitle(fobsText);
        if (canbusState.getDevices().isEmpty()) {
            Context context = mainControlInfoPage.getContext();
            if (context != null) {
                phonesText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        } else {
            if (canbusState.getDevices().isEmpty()) {
                throw new NoWhenBranchMatchedException();
            }
            Context context = mainControlInfoPage.getContext();

            if (context != null) {
                phoneKeychainMap = canbusState.getKeychains();

                LinkedHashMap phones = new LinkedHashMap();
                // Both the SMARTPHONE and SMARTPHONE_IOS types count as phones; with the example
                // above the phone count is 1.
                for (Map.Entry entry : (Set<Map.Entry>) phoneKeychainMap.entrySet()) {
                    if ((((Keychain) entry.getValue()).getKeychainType() == KeychainType.SMARTPHONE) ||
                            (((Keychain) entry.getValue()).getKeychainType() == KeychainType.SMARTPHONE_IOS)) {
                        phones.put(entry.getKey(), entry.getValue());
                    }
                }

                phonesText = context.getString(R.string.page_main_control_info_phones_amout, Integer.valueOf(phones.size()));
            }
        }
        View phonesPageView = mainControlInfoPage.getView();
        InfoListItemView phonesItem = (InfoListItemView) (phonesPageView == null ? null : phonesPageView.findViewById(R.id.pageMainControlInfoSmartphones));
        if (!canbusState.getConnected()) {
            phonesText = "";
        }
        phonesItem.setSubtitle(phonesText);
        // Program number, BLE program type and CPU share one rule: the value if present, else the
        // downloading text, and blank only when the value is missing and the device is
        // disconnected.
        if (canbusState.getProgramNumber() == null) {
            Context context = mainControlInfoPage.getContext();
            programNumberText = null;
            if (context != null) {
                programNumberText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        } else {
            programNumberText = canbusState.getProgramNumber();
        }
        View programNumberPageView = mainControlInfoPage.getView();
        InfoListItemView programNumberItem = (InfoListItemView) (programNumberPageView == null ? null : programNumberPageView.findViewById(R.id.pageMainControlInfoCanbusProgramNumber));
        programNumberItem.setSubtitle(canbusState.getProgramNumber() == null && !canbusState.getConnected() ? "" : programNumberText);
        View touchPageView = mainControlInfoPage.getView();
        // The touch listener goes on the program-number row, looked up again by the same id. Each
        // state change sets a new listener that replaces the previous one.
        InfoListItemView touchItem = (InfoListItemView) (touchPageView == null ? null : touchPageView.findViewById(R.id.pageMainControlInfoCanbusProgramNumber));
        touchItem.setVisibility(View.VISIBLE);
        touchItem.setOnTouchListener(new PinTouchListener(mainControlInfoPage));
        if (canbusState.getBleProgramType() == null) {
            Context context = mainControlInfoPage.getContext();
            programTypeText = null;
            if (context != null) {
                programTypeText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        } else {
            programTypeText = canbusState.getBleProgramType();
        }
        View programTypePageView = mainControlInfoPage.getView();
        InfoListItemView programTypeItem = (InfoListItemView) (programTypePageView == null ? null : programTypePageView.findViewById(R.id.pageMainControlInfoCanbusProgramType));
        programTypeItem.setSubtitle(canbusState.getBleProgramType() == null && !canbusState.getConnected() ? "" : programTypeText);
        if (canbusState.getCpu() == null) {
            Context context = mainControlInfoPage.getContext();
            cpuText = null;
            if (context != null) {
                cpuText = context.getString(R.string.page_main_control_info_downloading_info);
            }
        } else {
            cpuText = canbusState.getCpu();
        }
        View cpuPageView = mainControlInfoPage.getView();
        InfoListItemView cpuItem = (InfoListItemView) (cpuPageView == null ? null : cpuPageView.findViewById(R.id.pageMainControlInfoCanbusCpu));
        cpuItem.setSubtitle(canbusState.getCpu() == null && !canbusState.getConnected() ? "" : cpuText);
        MainControl mainControl = canbusState.getMainControl();
        // If mainControl is null, the first operand is null and the || stops there, so
        // getProgramDate() in the second operand is reached only when mainControl exists. An empty
        // date also counts as missing.
        if ((mainControl != null ? mainControl.getProgramDate() : null) ==
                null || mainControl.getProgramDate().length() <= 0) {
            View bleDatePageView = mainControlInfoPage.getView();
            InfoListItemView bleDateItem = (InfoListItemView) (bleDatePageView == null ? null : bleDatePageView.findViewById(R.id.pageMainControlInfoBleDate));
            String bleDateText;
            // A missing BLE date shows the downloading text while connected and is blank while
            // disconnected.
            if (canbusState.getConnected()) {
                Context context = mainControlInfoPage.getContext();
                bleDateText = context == null ? null : context.getString(R.string.page_main_control_info_downloading_info);
            } else {
                bleDateText = "";
            }
            bleDateItem.setSubtitle(bleDateText);
        } else {
            // A known BLE date is shown as the program date and program version joined by a single
            // space.
            View bleDatePageView = mainControlInfoPage.getView();
            ((InfoListItemView) (bleDatePageView == null ? null : bleDatePageView.findViewById(R.id.pageMainControlInfoBleDate))).
                    setSubtitle(canbusState.getMainControl().getProgramDate() + ' ' + canbusState.getMainControl().getProgramVersion());
        }
        // A non-empty CAN-bus program date shows date and version and ends the update here, so the
        // remaining lines run only when that date is null or empty.
        if ((canbusState.getProgramDate() != null) && (canbusState.getProgramDate().length() > 0)) {
            View programDatePageView = mainControlInfoPage.getView();
            InfoListItemView programDateItem = (InfoListItemView) (programDatePageView == null ? null : programDatePageView.findViewById(R.id.pageMainControlInfoCanbusProgramDate));
            programDateItem.setSubtitle(canbusState.getProgramDate() + " " + canbusState.getProgramVersion());
            return;
        }
        View programDatePageView = mainControlInfoPage.getView();
        InfoListItemView programDateItem = (InfoListItemView) (programDatePageView == null ? null : programDatePageView.findViewById(R.id.pageMainControlInfoCanbusProgramDate));
        String programDateText;
        // Follows the same rule as the BLE date: the placeholder while connected and blank while
        // disconnected.
        if (canbusState.getConnected()) {
            Context context = mainControlInfoPage.getContext();
            programDateText = context == null ? null : context.getString(R.string.page_main_control_info_downloading_info);
        } else {
            programDateText = "";
        }
        programDateItem.setSubtitle(programDateText);
    }
}
