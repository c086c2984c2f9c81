/*
 * Sends the app's one-way events to the native side. Each send form is the same call:
 * MyGoNative.event with the message's bytes, told whether it comes from the main looper; the reply
 * is not read. newMessage starts a message with its tag and the id it concerns.
 */
package app.nearby

import android.os.Looper
import app.bridge.MessageBuffer
import dev.mygo.MyGoNative

object NativeBridge {
    @JvmStatic
    fun send(looper: Looper?, bytes: ByteArray) {
        MyGoNative.event(bytes, looper == Looper.getMainLooper())
    }

    @JvmStatic fun dispatch(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic fun post(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic fun deliver(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic fun dispatchEvent(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic fun postEvent(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic fun postReply(looper: Looper?, bytes: ByteArray) = send(looper, bytes)

    @JvmStatic
    fun newMessage(tag: Long, id: Long): MessageBuffer =
        MessageBuffer().apply {
            writeLong(tag)
            writeLong(id)
        }

    @JvmStatic fun createMessage(tag: Long, id: Long) = newMessage(tag, id)

    @JvmStatic fun newEvent(tag: Long, id: Long) = newMessage(tag, id)

    @JvmStatic fun concat(a: String?, b: String?): String = a + b
}

fun nativeSend(looper: Looper?, bytes: ByteArray) = NativeBridge.send(looper, bytes)
