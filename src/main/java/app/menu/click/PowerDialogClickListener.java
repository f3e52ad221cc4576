/*
 * Builds and shows the power dialog. It inflates the slider layout and seeds the slider and label
 * from the stored percent. It then hands the same Ref holders to the seek-bar listener and the OK
 * handler, so OK saves what the ref holds at that moment, while Cancel leaves the preference
 * unchanged.
 */
package app.menu.click;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.util.hex.HexUtils;
import app.prefs.AppPrefs;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.config.App;
import com.brinovio.canblu.view.pages.menu.MenuPage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PowerDialogClickListener implements View.OnClickListener {
    private final MenuPage page;

    public PowerDialogClickListener(MenuPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        LayoutInflater inflater = page.requireActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog takes the view through setView.
        View powerDialog = inflater.inflate(R.layout.dialog_change_power, (ViewGroup) null);
        AppCompatSeekBar powerSlider = powerDialog.findViewById(R.id.changeDevicePowerSlider);
        TextView valueText = (TextView) powerDialog.findViewById(R.id.changeDevicePowerValue);
        Ref.IntRef powerPercent = new Ref.IntRef();
        AppPrefs prefs = App.prefs;
        Intrinsics.checkNotNull(prefs);
        // Throws if prefs is null; the stored percent sets both the starting slider position and
        // the label.
        powerPercent.element = prefs.getAdvertisingPower();
        powerSlider.setProgress(powerPercent.element);
        Ref.IntRef powerLevel = new Ref.IntRef();
        // The label shows the level from HexUtils.toLevel, not the raw percent; if toLevel
        // returned -4, the text would read "-4 dBm".
        powerLevel.element = HexUtils.toLevel(powerPercent.element);
        Ref.ObjectRef<String> powerText = new Ref.ObjectRef<>();
        powerText.element = powerLevel.element + " dBm";
        valueText.setText((String) powerText.element);
        powerSlider.setOnSeekBarChangeListener(new PowerSeekBarListener(powerPercent, powerLevel, powerText, valueText));
        new AlertDialog.Builder(page.getContext(), R.style.CustomAlertDialog).setView(powerDialog).setPositiveButton(R.string.common_ok, new PowerConfirmClickListener(powerPercent)).setNegativeButton(R.string.common_cancel, CancelClickListener.INSTANCE).show();
    }
}
