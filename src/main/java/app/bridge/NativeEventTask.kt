/*
 * Builds a coroutine body that runs a DiscoverCoroutine into a MessageWriter, records completion
 * in Native.tasks, and sends the output with an error flag.
 */
package app.bridge

import app.nearby.DiscoverCoroutine
import dev.mygo.Native
import kotlinx.coroutines.CoroutineScope

internal fun nativeEventTask(
    action: DiscoverCoroutine,
    taskId: Long,
): suspend CoroutineScope.() -> Unit = {
    val writer = MessageWriter()
    val isError = try {
        action.create(writer)
        false
    } catch (err: Throwable) {
        // drop partial output, keeping the first 8 reserved bytes
        writer.position = 8
        Native.writeError(writer, err)
        true
    }
    val tasks = Native.tasks
    synchronized(tasks) {
        // If no callback is cached, the id is marked completed; in every case it is removed from
        // seen.
        val finalCallback = tasks.cache.remove(taskId)
        if (finalCallback == null) {
            tasks.completed.add(taskId)
        }
        tasks.seen.remove(taskId)
    }
    val size = writer.position
    val resultData = if (size == 8) null else writer.buffer.copyOfRange(8, size)
    Native.send(1L, taskId, if (isError) 1L else 0L, resultData)
}
