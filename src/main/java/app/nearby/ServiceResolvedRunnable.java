/*
 * Handler-thread step of the resolve chain, in one of two modes chosen by the constructor. Mode 0
 * handles a newly found service: it queues the service unless its name matches serviceName or the
 * queue already holds that name, then asks NearbyService.resolveNext to continue. Mode 1 handles a
 * resolved service: it decodes its attributes, records a FoundService in the shared map when the
 * host and attributes pass the checks, and then calls resolveNext. Both modes share the queue, the
 * two flags and the map with the listeners that post them.
 */
package app.nearby;

import android.net.nsd.NsdServiceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import kotlin.collections.MapsKt;
import kotlin.collections.ArrayDeque;

public final class ServiceResolvedRunnable implements Runnable {
    public final Ref.BooleanRef discoveryFlag;
    public final int mode;
    public final NearbyService owner;
    public final ArrayDeque pending;
    public final Ref.BooleanRef resolveFlag;
    public final LinkedHashMap services;
    public final NsdServiceInfo serviceInfo;
    public final String serviceName;

    /**
     * Constructor for mode 1, used when a resolve succeeds; its parameter order differs from the
     * mode-0 constructor below, which takes the NsdServiceInfo first.
     */
    public ServiceResolvedRunnable(Ref.BooleanRef discoveryFlag, NsdServiceInfo nsdServiceInfo, String str, Ref.BooleanRef resolveFlag, LinkedHashMap linkedHashMap, ArrayDeque serviceQueue, NearbyService nearbyService) {
        this.mode = 1;
        this.discoveryFlag = discoveryFlag;
        this.serviceInfo = nsdServiceInfo;
        this.serviceName = str;
        this.resolveFlag = resolveFlag;
        this.services = linkedHashMap;
        this.pending = serviceQueue;
        this.owner = nearbyService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean alreadyQueued;
        NearbyService nearbyService = this.owner;
        String str = this.serviceName;
        Ref.BooleanRef discoveryFlag = this.discoveryFlag;
        ArrayDeque serviceQueue = this.pending;
        NsdServiceInfo nsdServiceInfo = this.serviceInfo;
        Ref.BooleanRef resolveFlag = this.resolveFlag;
        LinkedHashMap linkedHashMap = this.services;
        switch (this.mode) {
            case 0:
                // A found service whose name equals serviceName is dropped without being queued.
                if (!Intrinsics.areEqual(nsdServiceInfo.getServiceName(), str)) {
                    // The queue is scanned by service name, so a service reported twice is queued
                    // once and does not trigger resolveNext a second time.
                    if (serviceQueue != null && serviceQueue.isEmpty()) {
                        alreadyQueued = false;
                    } else {
                        Iterator it = serviceQueue.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                alreadyQueued = false;
                                break;
                            } else if (Intrinsics.areEqual(((NsdServiceInfo) it.next()).getServiceName(), nsdServiceInfo.getServiceName())) {
                                alreadyQueued = true;
                                break;
                            }
                        }
                    }
                    if (!alreadyQueued) {
                        serviceQueue.addLast(nsdServiceInfo);
                        NearbyService.resolveNext(discoveryFlag, resolveFlag, nearbyService, str, linkedHashMap, serviceQueue);
                    }
                }
                break;
            default:
                // Cleared before the checks below, so it is reset whether or not this entry is
                // recorded.
                discoveryFlag.element = false;
                Map<String, byte[]> attributes = nsdServiceInfo.getAttributes();
                Intrinsics.checkNotNullExpressionValue(attributes, "getAttributes(...)");
                // Attribute values are decoded as UTF-8 and a null value becomes "", so every key
                // present maps to a non-null string.
                LinkedHashMap attributeMap = new LinkedHashMap(MapsKt.mapCapacity(attributes.size()));
                Iterator<Map.Entry<String, byte[]>> entries = attributes.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry entry = entries.next();
                    Object key = entry.getKey();
                    byte[] value = (byte[]) entry.getValue();
                    String text = "";
                    if (value != null) {
                        text = new String(value, Charsets.UTF_8);
                    }
                    attributeMap.put(key, text);
                }
                InetAddress host = nsdServiceInfo.getHost();
                String id = (String) attributeMap.get("id");
                if (id == null) {
                    id = "";
                }
                boolean isIpv4 = host instanceof Inet4Address;
                // An entry is kept only with an IPv4 host, a non-empty id that differs from
                // serviceName, and resolveFlag not busy; IPv6 hosts and entries without an id are
                // skipped.
                if (isIpv4 && id.length() > 0 && !id.equals(str) && !resolveFlag.element) {
                    String name = (String) attributeMap.get("name");
                    if (name == null) {
                        name = "";
                    }
                    String kind = (String) attributeMap.get("kind");
                    if (kind == null) {
                        kind = "";
                    }
                    String ver = (String) attributeMap.get("ver");
                    if (ver == null) {
                        ver = "";
                    }
                    FoundService foundService = new FoundService(id, name, kind, ver, ((Inet4Address) host).getHostAddress() + ":" + nsdServiceInfo.getPort());
                    // Keyed by id, so a later resolve with the same id replaces the earlier entry
                    // while keeping its original position in the LinkedHashMap.
                    linkedHashMap.put(foundService.serviceId, foundService);
                }
                // Reached on every path through this mode, so the rejected entries continue the
                // chain too.
                NearbyService.resolveNext(resolveFlag, discoveryFlag, nearbyService, str, linkedHashMap, serviceQueue);
                break;
        }
    }

    /**
     * Constructor for mode 0, used when discovery reports a new service.
     */
    public ServiceResolvedRunnable(NsdServiceInfo nsdServiceInfo, String str, ArrayDeque serviceQueue, Ref.BooleanRef discoveryFlag, Ref.BooleanRef resolveFlag, NearbyService nearbyService, LinkedHashMap linkedHashMap) {
        this.mode = 0;
        this.serviceInfo = nsdServiceInfo;
        this.serviceName = str;
        this.pending = serviceQueue;
        this.discoveryFlag = discoveryFlag;
        this.resolveFlag = resolveFlag;
        this.owner = nearbyService;
        this.services = linkedHashMap;
    }
}
