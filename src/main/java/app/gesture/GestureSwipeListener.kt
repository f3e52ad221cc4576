/*
 * Reports a fling as a swipe to the SwipeCallback only if it starts within 50 px of the left edge,
 * runs over 400 px rightward and drifts under 200 px vertically; any other fling goes to the base
 * listener.
 */
package app.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

// Reports a mostly horizontal left-to-right swipe that starts near the left edge
class GestureSwipeListener(val listener: SwipeCallback?) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(event: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        var result = false

        if(event == null) {
            return super.onFling(event, e2, velocityX, velocityY)
        }

        val y1 = event.y
        val y2 = e2.y
        val x1 = event.x
        val x2 = e2.x

        val swipeMaxDistance = 200;
        val swipeThreshold = 400;

        if (x1 > 50) {
            return super.onFling(event, e2, velocityX, velocityY)
        }

        val swipeLength = x2 - x1;
        // Example: a fling from (30, 500) to (480, 600) has length 450 and drift 100, so it fires;
        // a right-to-left fling gives a negative length and never passes.
        if (swipeLength > swipeThreshold) {
            if (abs(y1 - y2) < swipeMaxDistance) {
                listener?.onSwipe();
                result = true;
            } else {
                return super.onFling(event, e2, velocityX, velocityY)
            }
        } else {
            return super.onFling(event, e2, velocityX, velocityY)
        }

        return result
    }
}
