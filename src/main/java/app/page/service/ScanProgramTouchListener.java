/*
 * Maps touch events on a scan program list row to the adapter's program listener, passing the
 * row's program each time. Down presses the row's OK button and reports onProgramSelected. Up
 * releases it and reports onTouchCancel. Cancel releases it and reports onTouchEnd.
 */
package app.page.service;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.service.ScanProgram;

public final class ScanProgramTouchListener implements View.OnTouchListener {
    public final ScanProgramAdapter owner;
    public final ScanProgram program;
    /**
     * Row view in which the OK button is looked up on every event.
     */
    public final View view;

    public ScanProgramTouchListener(View view, ScanProgramAdapter scanProgramAdapter, ScanProgram scanProgram) {
        this.view = view;
        this.owner = scanProgramAdapter;
        this.program = scanProgram;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View it, MotionEvent event) {
        ScanProgramAdapter.ProgramListener programListener;
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    ((Button) this.view.findViewById(R.id.itemScanProgramNumberOKButton)).setPressed(false);
                    // The listener is read from the adapter on each event, so one set or cleared
                    // later takes effect at once. With null only the pressed look changes.
                    programListener = this.owner.getListener();
                    if (programListener != null) {
                        programListener.onTouchEnd(this.program);
                    }
                }
            } else {
                ((Button) this.view.findViewById(R.id.itemScanProgramNumberOKButton)).setPressed(false);
                programListener = this.owner.getListener();
                if (programListener != null) {
                    programListener.onTouchCancel(this.program);
                }
            }
        } else {
            ((Button) this.view.findViewById(R.id.itemScanProgramNumberOKButton)).setPressed(true);
            programListener = this.owner.getListener();
            if (programListener != null) {
                programListener.onProgramSelected(this.program);
            }
        }
        // Consumes every event so the row keeps receiving the gesture; other actions such as moves
        // change nothing.
        return true;
    }
}
