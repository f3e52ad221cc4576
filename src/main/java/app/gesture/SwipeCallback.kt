/*
 * Receives the one notification GestureSwipeListener sends when it sees an edge swipe.
 */
package app.gesture

interface SwipeCallback {
    fun onSwipe()
}
