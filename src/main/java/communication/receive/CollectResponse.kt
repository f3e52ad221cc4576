/*
 * Handles one incoming packet against the frame state held by ReceiveManager. A packet starting
 * with 0 opens a new ResponseFrame and other packets join it. A status marker can stop collecting
 * early, and once the expected chunk count arrives the frame is reassembled, checked and passed to
 * the delegate.
 */
package communication.receive

import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.util.hex.HexUtils
import com.brinovio.canblu.bluetooth.communication.ReceiveAction
import communication.frame.Chunk
import communication.frame.ResponseFrame
import app.bluetooth.jobs.encoding.ByteListUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.Arrays
import kotlin.math.ceil

internal class CollectResponse(
    private val bytes: ByteArray,
    private val manager: ReceiveManager
) {

    // Suspends until the launched collection has finished
    suspend fun start() {
        coroutineScope {
            launch { ResponseCollector(bytes, manager).collect() }
        }
    }

    private class ResponseCollector(
        private val bytes: ByteArray,
        private val manager: ReceiveManager
    ) {

        fun collect() {
            // First byte 0 marks a start packet and replaces any frame in progress; other packets
            // are dropped while no frame is open.
            if (bytes[0].toInt() == 0) {
                manager.collecting = true
                manager.frame = ResponseFrame().apply {
                    length = bytes[1]
                    header = listOf(bytes[2], bytes[3])
                    // Unsigned length divided by 16, rounded up: a length of 40 gives 3 chunks,
                    // and 0xC8 (200) gives 13.
                    frameSize = ceil((length.toInt() and 255) / 16.toDouble()).toInt()
                    chunks.add(Chunk(bytes))
                }

                AnalyticsLog.log("Expected frame size: ${manager.frame?.frameSize}")
            } else {
                manager.frame?.chunks?.add(Chunk(bytes))
            }

            if (manager.collecting) {
                val indexOfStatusPrefix = bytes.indexOf('P'.toByte())
                val indexOfStatusCode = bytes.indexOf(' '.toByte())
                // indexOf returns the first match or -1, so this test needs a 'P' directly before
                // the first space.
                if (indexOfStatusPrefix == (indexOfStatusCode - 1)) {
                    try {
                        AnalyticsLog.log("Status found")
                        // With 'P' at 5 and the space at 6, the picked indices are 5, 6, 7, 8, 9
                        // and 12; a packet too short for these throws, and then only the log runs.
                        val indexToStatusEnd = indexOfStatusCode + 3
                        val statusBytes = listOf(
                            bytes[indexOfStatusPrefix],
                            bytes[indexOfStatusCode],
                            bytes[indexOfStatusCode + 1],
                            bytes[indexOfStatusCode + 2],
                            bytes[indexToStatusEnd],
                            bytes[indexToStatusEnd + 3]
                        )
                        manager.delegate.scheduleAction(ReceiveAction(listOf(statusBytes.toByteArray()), true))
                    } catch (e: Exception) {
                        AnalyticsLog.log("Status is not available")
                    } finally {
                        // Runs on success or failure; the frame stays set, so the completion check
                        // below still applies.
                        manager.collecting = false
                    }
                }
            }

            AnalyticsLog.log(HexUtils.bytesToHex(bytes))

            /* If last frame has arrived */
            manager.frame?.let { frame ->
                if (frame.frameSize == frame.chunks.size) {
                    manager.collecting = false
                    AnalyticsLog.log("Response collected")
                    try {
                        frame.rawBytes = frame.assemble()
                        // If either call throws, payloads keeps its empty default and the action
                        // below is marked invalid.
                        frame.payloads = frame.splitFrames()

                    } catch (e: IndexOutOfBoundsException) {
                        AnalyticsLog.log("ResponseTask: IndexOutOfBoundsException")
                    }

                    // Valid only when ByteListUtils.checksum of the assembled bytes equals the two
                    // header bytes from the start packet.
                    val valid = Arrays.equals(
                        frame.header.toByteArray(),
                        ByteListUtils.checksum(frame.rawBytes).toByteArray()
                    )

                    val payloads = frame.payloads
                    manager.delegate.scheduleAction(ReceiveAction(payloads, valid && payloads.isNotEmpty()))

                    // Once the frame is cleared, later non-start packets are dropped until a new
                    // start packet arrives.
                    manager.frame = null
                }
            }
        }
    }
}
