package unnamed;

import android.view.View;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.service.ServicePage;

import app.page.service.ScanDialog;
import app.page.service.ServiceMenuCallback;
import app.page.service.ServiceSelectionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument function for the service page's row actions: id 0 asks for a program number and
 * hands it to ServiceSelectionCallback, id 1 opens the auto-scan dialog. Like the copy buttons,
 * both show the illegal-action message while the main control is not connected.
 */
public final class ServiceActionLambda extends Lambda<Unit> implements Function0<Unit> {
    // Selects which of the merged lambda bodies runs.
    public final int id;
    public final Object page;

    public ServiceActionLambda(int id, Object page) {
        super(0);
        this.id = id;
        this.page = page;
    }

    @Override
    public final Unit invoke() {
        switch (this.id) {
            case 0: {
                ServicePage servicePage = (ServicePage) this.page;
                if (!servicePage.deviceConnected) {
                    servicePage.showMessageRes(R.string.page_menu_illegal_action_message_settings_page);
                    return Unit.INSTANCE;
                }
                // Program numbers have at most five digits.
                EditText input = new EditText(servicePage.getContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                ServiceMenuCallback callback = new ServiceSelectionCallback(servicePage);
                new AlertDialog.Builder(servicePage.getContext(), R.style.CustomAlertDialog)
                        .setTitle(R.string.page_service_program_number)
                        .setView(input)
                        .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                            String text = input.getText().toString();
                            // An empty field selects nothing.
                            if (text.length() > 0) {
                                callback.onServiceSelected(Integer.parseInt(text), R.string.page_service_program_number);
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                return Unit.INSTANCE;
            }

            case 1: {
                ServicePage servicePage2 = (ServicePage) this.page;
                if (!servicePage2.deviceConnected) {
                    servicePage2.showMessageRes(R.string.page_menu_illegal_action_message_settings_page);
                    return Unit.INSTANCE;
                }
                ScanDialog scanDialog = servicePage2.autoScanDialog;
                // A started scan hid the start button (ScanDialogConfirmClickListener); 0 is
                // View.VISIBLE, so each opening offers a new scan.
                ((Button) scanDialog.findViewById(R.id.autoScanOKButton)).setVisibility(View.VISIBLE);
                scanDialog.show();
                return Unit.INSTANCE;
            }
        }
        // Any id other than 0 or 1 throws NullPointerException.
        throw null;
    }
}
