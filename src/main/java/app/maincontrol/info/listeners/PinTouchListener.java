package app.maincontrol.info.listeners;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.main_control.MainControlInfoPage;

import kotlin.jvm.internal.Intrinsics;

/**
 * Counts touch-downs and restarts the countdown timer while the page allows it,
 * otherwise shows an illegal-action message.
 */
public final class PinTouchListener implements View.OnTouchListener {
    public final MainControlInfoPage page;

    public PinTouchListener(MainControlInfoPage mainControlInfoPage) {
        this.page = mainControlInfoPage;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MainControlInfoPage mainControlInfoPage = this.page;
        // deviceConnected mirrors the connection flag set by MainControlInfoObserver. While it is
        // false, a press (not its moves and release) shows the dialog.
        if (mainControlInfoPage.deviceConnected) {
            int action = motionEvent.getAction();
            // Move and up events are consumed without being counted.
            if (action == MotionEvent.ACTION_DOWN) {
                mainControlInfoPage.tapCount++;
                CountDownTimer countDownTimer = mainControlInfoPage.tapTimer;
                if (countDownTimer != null) {
                    // Cancelling and then starting restarts the countdown from its full duration
                    // on every press.
                    countDownTimer.cancel();
                    CountDownTimer countDownTimer2 = mainControlInfoPage.tapTimer;
                    if (countDownTimer2 != null) {
                        countDownTimer2.start();
                    } else {
                        // Throws UninitializedPropertyAccessException if the page's timer was
                        // never assigned.
                        Intrinsics.throwUninitializedPropertyAccessException("tapTimer");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tapTimer");
                    throw null;
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            new AlertDialog.Builder(mainControlInfoPage.getActivity(), R.style.CustomAlertDialog)
                    .setMessage(R.string.page_menu_illegal_action_message_settings_page)
                    .setPositiveButton(R.string.common_ok, DismissDialogListener.INSTANCE)
                    .show();
        }
        // The event is always consumed, so the view does no further touch handling of its own.
        return true;
    }
}
