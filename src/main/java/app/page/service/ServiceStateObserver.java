/*
 * Turns each CanbusState into the service page's display: the program number, the CAN1/CAN2/LIN1
 * status, the active devices and the scan dialog's program list. Along the way it writes page
 * fields that the copy buttons read later: deviceConnected, the logBuffer status text and hexDump.
 * Two one-shot page flags, connected and resetScanPrograms, are cleared here after they force a
 * reset of the state's program number or scan map. The scan dialog is only redrawn when the
 * filtered program list differs from the one the page last stored.
 */
package app.page.service;

import android.content.Context;
import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.communication.commands.CommandData;
import com.brinovio.canblu.view.components.list_items.InfoListItemView;
import com.brinovio.canblu.view.pages.service.ScanProgram;
import com.brinovio.canblu.view.pages.service.ServiceMenuMode;
import com.brinovio.canblu.view.pages.service.ServicePage;

import app.canbus.control.CanbusState;
import androidx.lifecycle.Observer;

import kotlin.Pair;
import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Redraws the service page from each state it receives. onChanged(Object) expects a CanbusState and fails
 * with ClassCastException on anything else.
 */
public final class ServiceStateObserver implements Observer<Object> {
    /**
     * Page that the observer reads flags from and writes display state into on every change.
     */
    public final ServicePage page;

    public ServiceStateObserver(ServicePage servicePage) {
        this.page = servicePage;
    }

    @Override
    public final void onChanged(Object obj) {
        View rootView;
        Context context;
        ServicePage servicePage = this.page;
        CanbusState canbusState = (CanbusState) obj;
        // The copy buttons check deviceConnected, so it tracks the latest connection flag before
        // anything is drawn.
        servicePage.deviceConnected = canbusState.getConnected();
        // In COMPACT mode the main frame is hidden again on every update, not just once.
        if (servicePage.getArgs().getServiceMode() == ServiceMenuMode.COMPACT) {
            rootView = servicePage.getView();
            ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceMainFrame))).setVisibility(View.GONE);
        }
        // connected works as a one-shot flag. The first state after it is set loses its program
        // number, and the null is written into the state object itself, so later reads of that
        // object also see no number.
        if (servicePage.connected) {
            servicePage.connected = false;
            canbusState.setProgramNumber(null);
        }
        // A number is shown as is. With no number, the subtitle shows the downloading text while
        // connected and an empty string while disconnected. For example, null with connected false
        // gives "".
        String programNumber = canbusState.getProgramNumber();
        if (programNumber == null) {
            context = servicePage.getContext();
            programNumber = context == null ? null : context.getString(R.string.page_main_control_info_downloading_info);
        }
        rootView = servicePage.getView();
        InfoListItemView programNumberView = (InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCanbusProgramNumber));
        // Re-reads the state rather than the local, because the local already holds the
        // downloading text when the number was null.
        if (canbusState.getProgramNumber() == null && !canbusState.getConnected()) {
            programNumber = "";
        }
        programNumberView.setSubtitle(programNumber);
        // The status text is rebuilt from scratch for each state, so the status copy button only
        // shows the latest one.
        servicePage.logBuffer.setLength(0);
        // All four subtitles are blanked first, so an empty flag list or an unknown code leaves no
        // earlier label behind.
        rootView = servicePage.getView();
        ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle("");
        rootView = servicePage.getView();
        ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle1("");
        rootView = servicePage.getView();
        ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle2("");
        rootView = servicePage.getView();
        ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle3("");
        Collection busStatuses = canbusState.getFlags();
        // With no flags, the main subtitle shows the downloading text while connected and stays
        // blank otherwise, and logBuffer stays empty.
        if (busStatuses == null || busStatuses.isEmpty()) {
            rootView = servicePage.getView();
            InfoListItemView statusView = (InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus));
            String statusText;
            if (canbusState.getConnected()) {
                context = servicePage.getContext();
                statusText = context == null ? null : context.getString(R.string.page_main_control_info_downloading_info);
            } else {
                statusText = "";
            }
            statusView.setSubtitle(statusText);
        } else {
            String can1Label;
            // Otherwise the flags are read by index as a List of at least three entries: 0 is
            // CAN1, 1 is CAN2 and 2 is LIN1. A shorter list makes get throw
            // IndexOutOfBoundsException.
            servicePage.logBuffer.append("CAN1" + " - ");
            // Each code picks a colour, a label and a status string: 0 is grey, 1 is green and 2
            // is red. Any other value appends status_11 with an empty label and leaves the colour
            // as it was. For example, a flag of 1 gives a green "CAN1" and appends status_01 to
            // logBuffer.
            switch (((Number) canbusState.getFlags().get(0)).intValue()) {
                case 0:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle1Color(R.color.item_container_text_grey);
                    context = servicePage.getContext();
                    // With no context, StringBuilder.append receives null and adds the four
                    // characters "null".
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_00));
                    can1Label = "CAN1";
                    break;
                case 1:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle1Color(R.color.item_container_text_green);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_01));
                    can1Label = "CAN1";
                    break;
                case 2:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle1Color(R.color.item_container_text_red);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_10));
                    can1Label = "CAN1";
                    break;
                default:
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_11));
                    can1Label = "";
                    break;
            }
            rootView = servicePage.getView();
            ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle1(can1Label);
            // Entries are separated by newlines, so the copied text reads "CAN1 - <status>", "CAN2
            // - <status>", "LIN1 - <status>" on three lines.
            servicePage.logBuffer.append("\nCAN2 - ");
            String can2Label;
            // Same mapping as for CAN1, applied to the second flag and written to subtitle2 and
            // its colour.
            switch (((Number) canbusState.getFlags().get(1)).intValue()) {
                case 0:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle2Color(R.color.item_container_text_grey);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_00));
                    can2Label = "CAN2";
                    break;
                case 1:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle2Color(R.color.item_container_text_green);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_01));
                    can2Label = "CAN2";
                    break;
                case 2:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle2Color(R.color.item_container_text_red);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_10));
                    can2Label = "CAN2";
                    break;
                default:
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_11));
                    can2Label = "";
                    break;
            }
            rootView = servicePage.getView();
            ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle2(can2Label);
            servicePage.logBuffer.append("\nLIN1 - ");
            String lin1Label;
            // Same mapping again for the third flag, shown in subtitle3 as LIN1.
            switch (((Number) canbusState.getFlags().get(2)).intValue()) {
                case 0:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle3Color(R.color.item_container_text_grey);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_00));
                    lin1Label = "LIN1";
                    break;
                case 1:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle3Color(R.color.item_container_text_green);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_01));
                    lin1Label = "LIN1";
                    break;
                case 2:
                    rootView = servicePage.getView();
                    ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle3Color(R.color.item_container_text_red);
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_10));
                    lin1Label = "LIN1";
                    break;
                default:
                    context = servicePage.getContext();
                    servicePage.logBuffer.append(context == null ? null : context.getString(R.string.page_service_can_connection_status_11));
                    lin1Label = "";
                    break;
            }
            rootView = servicePage.getView();
            ((InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceCANLINconnectionStatus))).setSubtitle3(lin1Label);
        }
        // Active devices follow the program-number pattern plus one case. Null gives the
        // downloading text, an empty string gives the empty-set message, and null while
        // disconnected gives a blank subtitle.
        String activeDevices = canbusState.getActiveDevices();
        if (activeDevices == null) {
            context = servicePage.getContext();
            activeDevices = context == null ? null : context.getString(R.string.page_main_control_info_downloading_info);
        }
        if (activeDevices != null && activeDevices.length() == 0) {
            context = servicePage.getContext();
            activeDevices = context == null ? null : context.getString(R.string.page_service_function_program_numbers_set_empty);
        }
        rootView = servicePage.getView();
        InfoListItemView programNumbersView = (InfoListItemView) (rootView == null ? null : rootView.findViewById(R.id.pageServiceFunctionProgramNumbersSet));
        // Checks the state's own value, since the local may already hold the downloading text.
        programNumbersView.setSubtitle(canbusState.getActiveDevices() == null && !canbusState.getConnected() ? "" : activeDevices);
        String hexDump = canbusState.getHexDump();
        // servicePage.hexDump is never null; the program copy button shows it as is.
        servicePage.hexDump = hexDump != null ? hexDump : "";
        // resetScanPrograms is one-shot: the scan program map is reinitialised before it is read below.
        if (servicePage.resetScanPrograms) {
            servicePage.resetScanPrograms = false;
            canbusState.initScanPrograms();
        }
        // A value of -1 under the SCAN_PROGRAM_1 key puts the autoscan-empty message into the
        // dialog's info text. Any other value, or no entry, leaves the text as it was.
        Integer autoScanResult = canbusState.getScanPrograms().get(CommandData.SCAN_PROGRAM_1.getValue());
        if (autoScanResult != null && autoScanResult.intValue() == -1) {
            ScanDialog scanDialog = servicePage.autoScanDialog;
            context = servicePage.getContext();
            scanDialog.setInfoText(context == null ? null : context.getString(R.string.page_service_autoscan_empty));
        }
        // Only five-digit program numbers are offered in the scan dialog
        Map scanPrograms = canbusState.getScanPrograms();
        // LinkedHashMap keeps the scan map's iteration order, which becomes the order the dialog
        // shows.
        LinkedHashMap validPrograms = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) scanPrograms.entrySet()) {
            // Bounds are inclusive and apply to the value, not the key: 11111 and 99999 pass,
            // while 10500 is dropped even though it has five digits.
            if (((Number) entry.getValue()).intValue() >= 11111 && ((Number) entry.getValue()).intValue() <= 99999) {
                validPrograms.put(entry.getKey(), entry.getValue());
            }
        }
        Iterable pairs;
        // Zero, one or many filtered entries all yield the same (key, value) pairs in map order;
        // only the list type holding them differs.
        if (validPrograms.size() == 0) {
            pairs = EmptyList.INSTANCE;
        } else {
            Iterator iterator = validPrograms.entrySet().iterator();
            if (!iterator.hasNext()) {
                pairs = EmptyList.INSTANCE;
            } else {
                Map.Entry firstEntry = (Map.Entry) iterator.next();
                if (!iterator.hasNext()) {
                    pairs = Collections.singletonList(new Pair(firstEntry.getKey(), firstEntry.getValue()));
                } else {
                    ArrayList pairList = new ArrayList<>(validPrograms.size());
                    pairList.add(new Pair(firstEntry.getKey(), firstEntry.getValue()));
                    do {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        pairList.add(new Pair(entry.getKey(), entry.getValue()));
                    } while (iterator.hasNext());
                    pairs = pairList;
                }
            }
        }
        ArrayList<ScanProgram> programs = new ArrayList<>(((Collection) pairs).size());
        for (Pair pair : (Iterable<Pair>) pairs) {
            // The map key becomes the first ScanProgram argument and the value the second; both
            // must be Numbers or the cast throws.
            programs.add(new ScanProgram(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue()));
        }
        // ArrayList.equals compares element by element with ScanProgram.equals, so an unchanged
        // list returns here without touching the dialog.
        if (programs.equals(servicePage.scanPrograms)) {
            return;
        }
        // Stored before showing, so the next state with the same programs returns early at the
        // check above.
        servicePage.scanPrograms = programs;
        ScanDialog scanDialog = servicePage.autoScanDialog;
        scanDialog.showPrograms(programs);
    }
}
