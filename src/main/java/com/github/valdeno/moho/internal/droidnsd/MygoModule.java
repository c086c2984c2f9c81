/*
 * Routes calls that arrive by method name from the native side to a NearbyService held behind a
 * long handle. new_Nsd creates and retains a service and returns its handle; the other methods
 * resolve that handle through getObject, and close releases it. dispatch packs each answer into a
 * MessageWriter whose header code marks the outcome: 0 for success, 1 for an error, 2 when
 * browsing was handed to runCoroutine. callDirect offers the unregister step without a message and
 * returns a bare long.
 */
package com.github.valdeno.moho.internal.droidnsd;

import android.os.Build;
import android.provider.Settings;

import dev.mygo.Native;

import app.bridge.NativeModule;
import app.nearby.NearbyService;
import app.nearby.DiscoverCoroutine;
import app.nearby.ServiceRegistrationListener;

import app.bridge.ByteReader;
import app.bridge.MessageWriter;

import kotlin.text.StringsKt;

public final class MygoModule extends NativeModule {
    public static final MygoModule INSTANCE = new MygoModule();

    @Override
    public final long invoke(String method, long handle, long[] args) {
        try {
            if (method.equals("Nsd_Unregister_direct")) {
                NearbyService service = (NearbyService) INSTANCE.getObject(handle);
                // Locking the service and clearing registration before unregistering means that
                // two racing unregister calls reach nsdManager at most once. The second call finds
                // null and does nothing.
                synchronized (service) {
                    ServiceRegistrationListener registration = service.registration;
                    if (registration != null) {
                        service.registration = null;
                        try {
                            service.nsdManager.unregisterService(registration);
                        } catch (Exception e) {
                            // failures while unregistering are ignored
                        }
                    }
                }
                return 0L;
            }
        } catch (Throwable th) {
            // direct calls always answer 0
        }
        return 0L;
    }

    @Override
    public final byte[] dispatch(String method, long handle, byte[] args, long task) {
        // Switches on the String.hashCode of the method name, then confirms the name with equals,
        // so a name that only shares a hash falls through to errorBytes.
        switch (method.hashCode()) {
            case -2018991133:
                if (method.equals("Nsd_Register")) {
                    MessageWriter writer = new MessageWriter();
                    try {
                        NearbyService service = (NearbyService) INSTANCE.getObject(handle);
                        ByteReader reader = new ByteReader(args);
                        // Arguments are read in the order they were sent, one long followed by
                        // four strings, because Java evaluates call arguments left to right.
                        service.announce(reader.readLong(), reader.readString(), reader.readString(), reader.readString(), reader.readString());
                        return writer.finishWithHeader(0L);
                    } catch (Throwable th) {
                        // Rewinds the writer to offset 8, which drops anything written past that
                        // point before the failure, so the error replaces it under header code 1.
                        writer.position = 8;
                        Native.INSTANCE.writeError(writer, th);
                        return writer.finishWithHeader(1L);
                    }
                }
                break;
            case -1247908918:
                if (method.equals("Nsd_Browse")) {
                    MessageWriter writer2 = new MessageWriter();
                    try {
                        NearbyService discovery = (NearbyService) INSTANCE.getObject(handle);
                        ByteReader reader2 = new ByteReader(args);
                        long kind = reader2.readLong();
                        String serviceType = reader2.readString();
                        // The discovery work runs under the caller's task id through runCoroutine,
                        // so dispatch returns at once with header code 2 and no result payload.
                        runTask(task, new DiscoverCoroutine(discovery, kind, serviceType));
                        return writer2.finishWithHeader(2L);
                    } catch (Throwable th2) {
                        Native.INSTANCE.writeError(writer2, th2);
                        return writer2.finishWithHeader(1L);
                    }
                }
                break;
            case -569305279:
                if (method.equals("Nsd_DeviceName")) {
                    MessageWriter writer3 = new MessageWriter();
                    try {
                        NearbyService it = (NearbyService) INSTANCE.getObject(handle);
                        // The global device_name setting is used when it is present and not blank.
                        // Otherwise the reply falls back to Build.MODEL.
                        String globalName = Settings.Global.getString(Native.INSTANCE.getContext().getContentResolver(), "device_name");
                        if (globalName == null || StringsKt.isBlank(globalName)) {
                            globalName = null;
                        }
                        if (globalName == null) {
                            globalName = Build.MODEL;
                        }
                        writer3.writeString(globalName);
                        return writer3.finishWithHeader(0L);
                    } catch (Throwable th3) {
                        writer3.position = 8;
                        Native.INSTANCE.writeError(writer3, th3);
                        return writer3.finishWithHeader(1L);
                    }
                }
                break;
            case -514279044:
                if (method.equals("Nsd_Unregister")) {
                    MessageWriter writer4 = new MessageWriter();
                    try {
                        NearbyService service = (NearbyService) INSTANCE.getObject(handle);
                        synchronized (service) {
                            // This is the same guarded unregister as callDirect, but the outcome
                            // is reported in a message, with code 0 even when the nsdManager call
                            // failed.
                            ServiceRegistrationListener registration = service.registration;
                            if (registration != null) {
                                service.registration = null;
                                try {
                                    service.nsdManager.unregisterService(registration);
                                } catch (Exception e) {
                                    // failures while unregistering are ignored
                                }
                            }
                        }
                        return writer4.finishWithHeader(0L);
                    } catch (Throwable th4) {
                        writer4.position = 8;
                        Native.INSTANCE.writeError(writer4, th4);
                        return writer4.finishWithHeader(1L);
                    }
                }
                break;
            case 94756344:
                if (method.equals("close")) {
                    MessageWriter writer5 = new MessageWriter();
                    try {
                        // Releases the object behind the handle through closeObject; the reply
                        // carries only the header.
                        INSTANCE.closeObject(handle);
                        return writer5.finishWithHeader(0L);
                    } catch (Throwable th5) {
                        writer5.position = 8;
                        Native.INSTANCE.writeError(writer5, th5);
                        return writer5.finishWithHeader(1L);
                    }
                }
                break;
            case 1845509120:
                if (method.equals("new_Nsd")) {
                    MessageWriter writer6 = new MessageWriter();
                    try {
                        NearbyService object = new NearbyService();
                        // The new service is retained and its handle is written as the payload.
                        // The other methods expect this handle back.
                        writer6.writeLong(Native.INSTANCE.retain$mygo_release(object));
                        return writer6.finishWithHeader(0L);
                    } catch (Throwable th6) {
                        writer6.position = 8;
                        Native.INSTANCE.writeError(writer6, th6);
                        return writer6.finishWithHeader(1L);
                    }
                }
                break;
        }
        return errorBytes(method);
    }

    @Override
    public final Throwable createThrowable(String typeId) {
        return null;
    }
}
