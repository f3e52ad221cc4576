/*
 * Shared mutable state for a frame being collected: length, header, received chunks and
 * reassembled bytes.
 */
package communication.frame

internal abstract class FrameState {
    var length: Byte = 0
    var rawBytes: MutableList<Byte> = mutableListOf()
    var header: List<Byte> = listOf()
    var chunks: MutableList<Chunk> = mutableListOf()
}
