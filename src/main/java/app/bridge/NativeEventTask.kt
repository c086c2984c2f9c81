/*
 * Builds a coroutine body that runs a DiscoverCoroutine into a MessageWriter, records completion
 * in Native.tasks, and sends the output with an error flag.
 */
package app.bridge

import app.nearby.DiscoverCoroutine
import dev.mygo.Native
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun nativeEventTask(
    action: DiscoverCoroutine,
    taskId: Long,
): suspend CoroutineScope.() -> Unit = {
    val writer = MessageWriter()
    val isError = try {
        action(writer)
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
        val finalCallback = tasks.jobs.remove(taskId)
        if (finalCallback == null) {
            tasks.finished.add(taskId)
        }
        tasks.canceled.remove(taskId)
    }
    val size = writer.position
    val resultData = if (size == 8) null else writer.buffer.copyOfRange(8, size)
    Native.send(1L, taskId, if (isError) 1L else 0L, resultData)
}

/**
 * Launches [action] on the native scope as the task [taskId]; the caller registers the job. The
 * start is atomic, so a task canceled before it runs still sends its one (canceled) answer.
 */
fun launchTask(action: DiscoverCoroutine, taskId: Long): Job =
    Native.scope.launch(Dispatchers.Default, CoroutineStart.ATOMIC, nativeEventTask(action, taskId))
