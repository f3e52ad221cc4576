/*
 * Rebuilds a response from its chunks and splits it into records: the result of assemble goes into
 * rawBytes, which splitFrames then cuts into payloads.
 */
package communication.frame

import app.bluetooth.commands.ActionSink.AnalyticsLog

internal class ResponseFrame : FrameState() {
    var frameSize: Int = 0
    var payloads: List<ByteArray> = mutableListOf()

    private class ChunkComparator : Comparator<Chunk> {
        override fun compare(first: Chunk, second: Chunk): Int {
            // Compares the first bytes as signed values, so the start chunk with index 0 sorts
            // ahead of 1, 2 and so on.
            return compareValues(first.bytes[0], second.bytes[0])
        }
    }

    fun splitFrames(): MutableList<ByteArray> {
        val frames = mutableListOf<ByteArray>()
        val frameHeaders = mutableListOf<Byte>()

        var currentPosition = 0
        var recordLength = 0
        while (currentPosition < rawBytes.size) {
            frameHeaders.addAll(rawBytes.subList(currentPosition, currentPosition + 2))

            // Byte.toInt is signed, so a length byte of 0x80 or more reads as negative and is
            // rejected below.
            recordLength = rawBytes[currentPosition + 2].toInt()
            if (recordLength < 0) {
                AnalyticsLog.log("Array task - length < 0")
                throw IndexOutOfBoundsException("Frame length $recordLength is negative")
            }

            if (currentPosition + 2 + recordLength + 1 > rawBytes.size) {
                AnalyticsLog.log("Array task - currentPosition + 2 + length + 1 > rawValue.size")
                throw IndexOutOfBoundsException("Frame length $recordLength exceeds ${rawBytes.size - currentPosition - 3} available bytes")
            }

            // Each record is two header bytes, the length byte and recordLength data bytes; for
            // example [a, b, 2, x, y] is one 5-byte record, and the next record starts at offset
            // 5.
            frames.add(rawBytes.subList(currentPosition, currentPosition + 2 + recordLength + 1).toByteArray())

            currentPosition += 2 + recordLength + 1
        }
        return frames
    }

    fun assemble(): MutableList<Byte> {
        val sortedChunks = chunks.sortedWith(ChunkComparator())
        val bytes: MutableList<Byte> = ArrayList<Byte>()
        sortedChunks
            .asSequence()
            .map { it.bytes.toList() }
            .forEach {
                // The start chunk drops its index, length and two header bytes; every later chunk
                // drops only its index byte.
                if (it[0].toInt() == 0) {
                    bytes.addAll(it.subList(4, it.size))
                } else {
                    bytes.addAll(it.subList(1, it.size))
                }
            }
        return bytes
    }
}
