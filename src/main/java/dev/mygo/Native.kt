/*
 * Routes calls between the native side and the loaded Kotlin modules: init registers a module
 * object by name, and invoke, direct and op dispatch each incoming call to it by that name. Kotlin
 * objects cross the boundary as numeric handles from retain and stay in `objects` until a release
 * op drops them. releaseWith ties a handle to a holder, and a daemon thread reports that holder's
 * collection back through send. Answers are byte arrays that start with an 8-byte status; a status
 * of 1 means an error record follows, written by writeError and read by readError in the same
 * field order.
 */
package dev.mygo

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import app.bridge.AppBridge
import app.bridge.ByteReader
import app.bridge.MalformedMessageException
import app.bridge.MessageWriter
import app.bridge.NativeClosedException
import app.bridge.NativeModule
import app.bridge.NativeRef
import app.bridge.PendingRequests
import app.bridge.ReportableError
import runtime.GoException
import runtime.UnsupportedException

/**
 * The host half of mygo's native binding: it dispatches the calls of the
 * native side to the Kotlin of the loaded modules and answers them.
 */
object Native {
    // The kinds of error written by [writeError] and read by [readError].
    private const val ERR_CANCELED = 4
    private const val ERR_CLOSED = 3
    private const val ERR_CODE = 1
    private const val ERR_GO = 5
    private const val ERR_OTHER = 0
    private const val ERR_UNSUPPORTED = 2

    /** Loads the Kotlin of a native module by its class name; `null` when it
     *  is loaded, else the reason it is not. */
    @JvmStatic
    fun init(name: String, cls: String, catalog: Long): String? = try {
        // Reads the static INSTANCE field, so cls must name an object implementing NativeModule; a
        // second init under the same name replaces the first, and a failed cast lands in the
        // generic catch.
        modules[name] = Class.forName(cls).getField("INSTANCE").get(null) as NativeModule
        null
    } catch (e: ReflectiveOperationException) {
        "the app has no Kotlin of the native module $name ($cls): build it with mygo build"
    } catch (e: Throwable) {
        "loading the Kotlin of the native module $name: $e"
    }

    /** Hands a call to its module; a module that is not loaded answers with an error. */
    @JvmStatic
    fun invoke(name: String, sym: String, handle: Long, args: ByteArray, arena: Long): ByteArray {
        val module = modules[name]
        if (module == null) {
            val w = MessageWriter()
            writeError(w, NativeClosedException("native: $name is not loaded"))
            // The 1 passed to finish matches the error status that answerOf tests for.
            return w.finishWithHeader(1L)
        }
        return module.dispatch(sym, handle, args, arena)
    }

    /** Hands a call with plain arguments to its module; 0 when it is not loaded. */
    @JvmStatic
    fun direct(name: String, sym: String, handle: Long, args: LongArray): Long =
        modules[name]?.invoke(sym, handle, args) ?: 0L

    /** Acts on a handle: cancels its task, resumes its continuation or releases its object. */
    @JvmStatic
    fun op(name: String, op: String, handle: Long, status: Long, payload: ByteArray?) {
        // Unknown op names match no branch and do nothing; resume removes the continuation before
        // calling it, so each one runs at most once and a repeated handle is ignored.
        when (op) {
            "cancel" -> {
                val tasks = tasks
                // The lookups in jobs and finished and the record in canceled are done under one
                // lock on tasks, so they form a single step for any code that locks the same
                // object.
                val job = synchronized(tasks) {
                    val job = tasks.jobs.remove(handle)
                    // A handle that is neither running nor finished is recorded as canceled.
                    if (job == null && !tasks.finished.remove(handle)) {
                        tasks.canceled.add(handle)
                    }
                    job
                }
                job?.cancel(null)
            }
            "resume" -> conts.remove(handle)?.invoke(answer(status, payload))
            "next" -> if (demands[handle] != null) throw ClassCastException()
            "release" -> objects.remove(handle)
        }
    }

    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val main = Handler(Looper.getMainLooper())

    /** Runs [body] on the UI thread, waits for it and returns its result or rethrows its failure. */
    fun <T> onMain(body: () -> T): T {
        // On the main thread the body runs inline, because posting and then waiting there would
        // block the looper that has to run the post.
        if (Looper.myLooper() == Looper.getMainLooper()) return body()
        var out: Result<T>? = null
        val latch = CountDownLatch(1)
        main.post {
            out = runCatching { body() }
            latch.countDown()
        }
        // The latch opens only after out is assigned, and await sees that write, so the !! below
        // cannot fail.
        latch.await()
        return out!!.getOrThrow()
    }

    /** Tells the native side about [handle] once [holder] is collected. */
    internal fun releaseWith(holder: Any, handle: Long) {
        // The NativeRef is kept reachable through held so that it is not collected before its
        // holder; releaserLoop removes it once it has been reported.
        held.add(NativeRef(holder, handle))
        // starts the release thread on first use
        releaser
    }

    /** Keeps [v] under a new handle and returns the handle. */
    internal fun retain(v: Any): Long =
        lastHandle.incrementAndGet().also { objects[it] = v }

    /** The View a handle names, or null where none does. */
    internal fun view(handle: Long): View? = objects[handle] as? View

    val activity: Activity? get() = AppBridge.activity

    val context: Context get() = AppBridge.getAppContext()

    /** The status, little-endian, followed by the payload. */
    private fun answer(status: Long, payload: ByteArray?): ByteArray {
        // Eight bytes for the status plus the payload; for example, status 1 with no payload gives
        // 01 00 00 00 00 00 00 00.
        val out = ByteArray((payload?.size ?: 0) + 8)
        for (i in 0 until 8) {
            out[i] = (status ushr i * 8).toInt().toByte()
        }
        if (payload != null) {
            System.arraycopy(payload, 0, out, 8, payload.size)
        }
        return out
    }

    /** Reads an answer: a status of 1 throws the error that follows, else [read] decodes the rest. */
    internal fun <R> answerOf(m: NativeModule, bytes: ByteArray?, read: (ByteReader) -> R): R {
        // A null answer, or one too short to hold the status, is treated as the other side being
        // closed.
        if (bytes == null || bytes.size < 8) {
            throw NativeClosedException()
        }
        val r = ByteReader(bytes)
        if (r.readLong() == 1L) {
            throw readError(m, r)
        }
        return read(r)
    }

    private fun readError(m: NativeModule, r: ByteReader): Throwable = try {
        // The value from take(1) is used as the index of the kind byte; masking with 0xff reads it
        // as 0 to 255.
        val kind = r.bytes[r.advance(1)].toInt() and 0xff
        val code = r.readString()
        // The class name and the long after it are read only to step past them, keeping the fields
        // in writeError's order.
        r.readString()
        r.readLong()
        val message = r.readString()
        when (kind) {
            // A coded error is mapped by the module to its own exception; a code the module does
            // not know falls back to GoException.
            ERR_CODE -> m.createThrowable(code) ?: GoException(message)
            ERR_UNSUPPORTED -> UnsupportedException(message)
            ERR_CLOSED -> NativeClosedException(message, 0)
            ERR_CANCELED -> CancellationException(message)
            else -> GoException(message)
        }
    } catch (e: MalformedMessageException) {
        // A truncated or malformed record becomes a plain GoException instead of escaping as a
        // MalformedMessageException.
        GoException("an error of Go's that does not decode")
    }

    /** Writes [e] as its kind, code, class name and message. */
    fun writeError(w: MessageWriter, e: Throwable) {
        val message = e.message ?: e.toString()
        var code = ""
        var type = ""
        // The first matching branch wins, so an exception that is both coded and of another listed
        // kind is written as coded.
        val kind = when (e) {
            is ReportableError -> {
                code = e.code
                ERR_CODE
            }
            is UnsupportedException -> ERR_UNSUPPORTED
            is NativeClosedException -> ERR_CLOSED
            is GoException -> ERR_GO
            is CancellationException -> ERR_CANCELED
            else -> {
                // Only an error of no known kind carries its class name; a coded error carries
                // only its code.
                type = e.javaClass.name
                ERR_OTHER
            }
        }
        w.ensureCapacity(1)
        w.buffer[w.position++] = kind.toByte()
        w.writeString(code)
        w.writeString(type)
        // Always 0, filling the long field that readError skips.
        w.writeLong(0L)
        w.writeString(message)
    }

    @JvmStatic
    external fun send(op: Long, handle: Long, arg: Long, payload: ByteArray?): ByteArray?

    @JvmStatic
    external fun buffer(addr: Long, len: Long): ByteBuffer

    private val modules = ConcurrentHashMap<String, NativeModule>()

    /** The retained objects, each under its handle. */
    internal val objects = ConcurrentHashMap<Long, Any>()
    private val lastHandle = AtomicLong()

    internal val tasks = PendingRequests()

    internal val demands = ConcurrentHashMap<Long, Any>()

    /** The continuations a `resume` answers, by handle. */
    internal val conts = ConcurrentHashMap<Long, (ByteArray) -> Unit>()

    @JvmField
    val collected = ReferenceQueue<Any>()
    /**
     * Membership here keeps each NativeRef alive until its holder is collected and the loop removes
     * it.
     */
    private val held: ConcurrentHashMap.KeySetView<NativeRef, Boolean> = ConcurrentHashMap.newKeySet()

    /** A daemon thread that reports collected holders. */
    private val releaser by lazy {
        // The lazy creates a single thread on the first releaseWith; as a daemon it does not keep
        // the process alive.
        val thread = Thread({ releaserLoop() }, "mygo-native-release")
        thread.isDaemon = true
        thread.start()
        thread
    }

    @JvmStatic
    fun runReleaser() = releaserLoop()

    private fun releaserLoop() {
        while (true) {
            // remove blocks until a reference is enqueued, so the loop waits while nothing has
            // been collected.
            val dead = collected.remove() as NativeRef
            held.remove(dead)
            send(5L, dead.handle, 0L, null)
        }
    }
}
