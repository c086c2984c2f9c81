/*
 * Serves calls arriving over the native bridge for Device objects. dispatch matches a method name,
 * reads any arguments from the input bytes and writes the answer with a MessageWriter, returned
 * under header 0, or an error payload under header 1 when a case throws. invoke handles the single
 * direct call, which returns a plain long instead of bytes. A Device is created by new_Device,
 * which retains a DeviceInfo and returns its handle; later calls pass that handle as ptr, and
 * close releases it.
 */
package com.github.valdeno.moho.internal.droidtv;

import app.bridge.ByteReader;
import app.bridge.MessageWriter;
import app.bridge.NativeModule;
import app.device.DeviceInfo;

import dev.mygo.Native;

import java.util.List;

// Answers native calls made on Device objects.
public final class MygoModule extends NativeModule {
    /**
     * Single shared instance that the bridge routes Device calls to.
     */
    public static final MygoModule INSTANCE = new MygoModule();

    @Override
    public Throwable createThrowable(String method) {
        return null;
    }

    @Override
    public byte[] dispatch(String method, long ptr, byte[] in, long mode) {
        MessageWriter w = new MessageWriter();
        try {
            switch (method) {
                case "new_Device":
                    w.writeLong(Native.INSTANCE.retain$mygo_release(DeviceInfo.INSTANCE));
                    return w.finishWithHeader(0);
                case "close":
                    NativeModule.closeObject(ptr);
                    return w.finishWithHeader(0);
                case "Device_TV": {
                    DeviceInfo d = (DeviceInfo) NativeModule.getObject(ptr);
                    w.writeBoolean(DeviceInfo.isTV());
                    return w.finishWithHeader(0);
                }
                case "Device_LANAddress": {
                    DeviceInfo d = (DeviceInfo) NativeModule.getObject(ptr);
                    w.writeString(DeviceInfo.getLocalIpAddress());
                    return w.finishWithHeader(0);
                }
                case "Device_DNSServers": {
                    DeviceInfo d = (DeviceInfo) NativeModule.getObject(ptr);
                    List<String> dns = DeviceInfo.getDnsServers();
                    // The count goes first as a long so the reader knows how many strings follow;
                    // an empty list writes just 0.
                    w.writeLong(dns.size());
                    for (String s : dns) w.writeString(s);
                    return w.finishWithHeader(0);
                }
                case "Device_InstallUpdate": {
                    DeviceInfo d = (DeviceInfo) NativeModule.getObject(ptr);
                    ByteReader r = new ByteReader(in);
                    // The single string argument is read from in, and the string installUpdate
                    // returns is written back as the result.
                    String err = DeviceInfo.installUpdate(r.readString());
                    w.writeString(err);
                    return w.finishWithHeader(0);
                }
            }
        } catch (Throwable e) {
            // rewind the writer before writing the error
            w.position = 8;
            Native.INSTANCE.writeError(w, e);
            return w.finishWithHeader(1);
        }
        // Method names that match no case fall through the switch to here rather than throwing.
        return NativeModule.errorBytes(method);
    }

    @Override
    public long invoke(String method, long ptr, long[] args) {
        // Direct calls; unknown methods and failures return 0.
        try {
            switch (method) {
                case "Device_TV_direct":
                    DeviceInfo d = (DeviceInfo) NativeModule.getObject(ptr);
                    // Gives the same answer as Device_TV, as 1 or 0 and without any message
                    // encoding.
                    return DeviceInfo.isTV() ? 1L : 0L;
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }
}
