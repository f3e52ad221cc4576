/*
 * Drives a press-and-hold button. A down event shows the button pressed and starts the countdown
 * timer. An up or cancel event clears the pressed look and cancels the timer at most once per
 * press. The shared BooleanRef records whether the current press has already ended, and each new
 * down event re-arms it.
 */
package app.page.service;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.internal.Ref;

public final class HoldButtonTouchListener implements View.OnTouchListener {
    public final Button button;
    /**
     * Shared flag, true once the current press has been released or cancelled and false from a
     * down event until then.
     */
    public final Ref.BooleanRef touchHandled;
    public final CountDownTimer countDownTimer;

    public HoldButtonTouchListener(Button button, Ref.BooleanRef booleanRef, CountDownTimer countDownTimer) {
        this.button = button;
        this.touchHandled = booleanRef;
        this.countDownTimer = countDownTimer;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View it, MotionEvent event) {
        Button button = this.button;
        Ref.BooleanRef touchHandled = this.touchHandled;
        CountDownTimer countDownTimer = this.countDownTimer;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    button.setPressed(false);
                    // Up and cancel are handled alike. The flag keeps a second release
                    // from cancelling again.
                    if (!touchHandled.element) {
                        touchHandled.element = true;
                        countDownTimer.cancel();
                    }
                }
            } else {
                button.setPressed(false);
                if (!touchHandled.element) {
                    touchHandled.element = true;
                    countDownTimer.cancel();
                }
            }
        } else {
            // Holding the button starts the countdown; releasing it early cancels it
            button.setPressed(true);
            touchHandled.element = false;
            // start() follows the flag reset, so a release that comes in while the timer runs
            // finds the flag false and cancels it.
            countDownTimer.start();
        }
        // Returning true consumes every event, including moves, so the rest of the gesture keeps
        // arriving here.
        return true;
    }
}
