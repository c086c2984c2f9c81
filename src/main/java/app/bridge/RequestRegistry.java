/*
 * Holds static state shared between intercepted page requests and their responses: an id counter,
 * pending requests keyed by long id, and request bodies keyed by the string ids that pages send
 * through putBody. completeRequest finishes a pending request, which releases anyone waiting on it
 * and ends its body stream.
 */
package app.bridge;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public abstract class RequestRegistry {
    public static final AtomicLong nextId = new AtomicLong();
    public static final ConcurrentHashMap<Long, PendingRequest> pending = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap bodies = new ConcurrentHashMap();
    /**
     * Injected page script that runs once per page and only when window.mygoAndroid exists. It
     * wraps fetch and asynchronous XMLHttpRequest so that a non-GET, non-HEAD request with a body
     * to an https host ending in .localhost passes its bytes to putBody as base64. The request
     * then carries only the returned id, in an X-MyGo-Body header. Bytes become a string 0x8000 at
     * a time, which keeps String.fromCharCode.apply within argument limits. Synchronous XHRs and
     * all other requests pass through untouched.
     */
    public static final String interceptScript = "\n(() => {\n  if (!window.mygoAndroid || window.__mygoBodies) return;\n  window.__mygoBodies = true;\n  const app = (u) => { try { const x = new URL(u, location.href); return x.protocol === 'https:' && x.hostname.endsWith('.localhost'); } catch (e) { return false; } };\n  const put = (buf) => {\n    const b = new Uint8Array(buf);\n    let s = '';\n    for (let i = 0; i < b.length; i += 0x8000) s += String.fromCharCode.apply(null, b.subarray(i, i + 0x8000));\n    const id = Date.now().toString(36) + Math.random().toString(36).slice(2);\n    window.mygoAndroid.putBody(id, btoa(s));\n    return id;\n  };\n  const fetch0 = window.fetch;\n  window.fetch = async function (input, init) {\n    const req = new Request(input, init);\n    if (!app(req.url) || req.method === 'GET' || req.method === 'HEAD' || req.body === null) return fetch0.call(this, input, init);\n    const headers = new Headers(req.headers);\n    headers.set('X-MyGo-Body', put(await req.arrayBuffer()));\n    return fetch0.call(this, req.url, { method: req.method, headers, credentials: req.credentials, cache: req.cache,\n      redirect: req.redirect, referrer: req.referrer, signal: req.signal, mode: req.mode });\n  };\n  const open0 = XMLHttpRequest.prototype.open, send0 = XMLHttpRequest.prototype.send;\n  XMLHttpRequest.prototype.open = function (method, url, async) {\n    this.__mygo = { method: String(method).toUpperCase(), url: String(url), async: async !== false };\n    return open0.apply(this, arguments);\n  };\n  XMLHttpRequest.prototype.send = function (body) {\n    const m = this.__mygo;\n    if (!m || !m.async || body == null || m.method === 'GET' || m.method === 'HEAD' || !app(m.url)) return send0.call(this, body);\n    const r = new Response(body), type = r.headers.get('content-type');\n    r.arrayBuffer().then((buf) => {\n      if (type) try { this.setRequestHeader('Content-Type', type); } catch (e) {}\n      this.setRequestHeader('X-MyGo-Body', put(buf));\n      send0.call(this);\n    });\n  };\n})();\n";

    public static final void completeRequest(long id) throws InterruptedException {
        PendingRequest pendingRequest = (PendingRequest) pending.remove(Long.valueOf(id));
        if (pendingRequest == null) {
            return;
        }
        CountDownLatch countDownLatch = pendingRequest.latch;
        // A latch still at 1 means no response was set, so the request gets status 500 and its
        // waiters are released; a request that was already answered keeps its status.
        if (countDownLatch.getCount() > 0) {
            pendingRequest.statusCode = 500;
            countDownLatch.countDown();
        }
        LinkedBlockingQueue linkedBlockingQueue = pendingRequest.body.chunks;
        // The empty chunk ends the body stream, so a reader blocked in QueueInputStream returns
        // -1. The removal above makes a second call for the same id do nothing.
        linkedBlockingQueue.put(new byte[0]);
    }
}
