/*
 * The errors that Native.readError rebuilds from an error record: an error of the Go side relayed
 * as it is (kind 5), and a call the native side does not support (kind 2).
 */
package runtime

class GoException(message: String) : Exception(message)

class UnsupportedException(message: String) : Exception(message)
