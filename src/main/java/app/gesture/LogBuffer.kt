/*
 * Holds one shared string deque in the companion object, bounded to 1010 entries.
 */
package app.gesture

import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque

class LogBuffer {

    companion object {
        var queue : BlockingDeque<String> = LinkedBlockingDeque<String>(1000 + 10)
        val instance : LogBuffer? = null
    }


}
