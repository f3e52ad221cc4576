/*
 * Holds one received packet; ResponseFrame orders chunks by its first byte.
 */
package communication.frame

class Chunk(val bytes: ByteArray)
