/*
 * Writes each slider position into three holders shared with the power dialog's builder: the raw
 * percent, the level that HexUtils.toLevel derives from it, and the text shown next to the slider.
 */
package app.menu.click;

import android.widget.SeekBar;
import android.widget.TextView;

import app.util.hex.HexUtils;

import kotlin.jvm.internal.Ref;

/**
 * Follows the power dialog's slider: keeps the percent for the OK listener and shows its level.
 */
public final class PowerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * These are Kotlin Ref holders, so writes made here are seen by any code that holds the same
     * refs.
     */
    private final Ref.IntRef powerPercent;
    private final Ref.IntRef powerLevel;
    private final Ref.ObjectRef<String> powerText;
    private final TextView valueText;

    public PowerSeekBarListener(Ref.IntRef powerPercent, Ref.IntRef powerLevel, Ref.ObjectRef<String> powerText, TextView valueText) {
        this.powerPercent = powerPercent;
        this.powerLevel = powerLevel;
        this.powerText = powerText;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for changes made in code, because fromUser is not checked.
        powerPercent.element = progress;
        powerLevel.element = HexUtils.toLevel(progress);
        // Same text as the dialog shows at start, e.g. "-15 dBm".
        powerText.element = powerLevel.element + " dBm";
        valueText.setText(powerText.element);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
