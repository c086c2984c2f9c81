/*
 * Serves native-bridge calls for VPN objects in the same shape as the Device module. dispatch
 * reads arguments from the input bytes, calls VpnHelper, TunService, AppSettings or the package
 * manager, and returns the answer under header 0, or an error payload under header 1 when a case
 * throws. invoke gives a few of the same calls a direct form that returns a long and swallows
 * failures. A VPN object is created by new_VPN and named by ptr in later calls; VPN_OnEvent hands
 * back a retained handle of its own, and both kinds are released through close.
 */
package com.github.valdeno.moho.internal.droidvpn;

import android.content.pm.PackageManager;

import app.bridge.ByteReader;
import app.bridge.MalformedMessageException;
import app.bridge.MessageWriter;
import app.bridge.NativeHandle;
import app.bridge.NativeModule;
import app.vpn.AppInfo;
import app.bridge.ResourceHolder;
import app.vpn.CallableTask;
import app.vpn.DeviceState;
import app.vpn.EventBuffer;
import vpn.EventForwarder;
import app.vpn.NotificationText;
import app.vpn.VpnConfig;
import app.vpn.VpnHelper;
import vpn.VpnRegistry;

import dev.mygo.Native;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.enums.EnumEntries;

// Answers native calls made on VPN objects.
public final class MygoModule extends NativeModule {
    /**
     * Single shared instance; VPN_OnEvent also passes it to NativeCallback, so events come back
     * through this module.
     */
    public static final MygoModule INSTANCE = new MygoModule();

    @Override
    public Throwable createThrowable(String method) {
        EnumEntries errors = VpnRegistry.errorFactories;
        Iterator iterator = errors.iterator();
        // Any registered entry fails the cast to an error factory.
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        // Reached only when the registry is empty.
        return null;
    }

    @Override
    public byte[] dispatch(String method, long ptr, byte[] in, long mode) {
        MessageWriter w = new MessageWriter();
        try {
            switch (method) {
                case "new_VPN":
                    w.writeLong(Native.INSTANCE.retain$mygo_release(new VpnHelper()));
                    return w.finishWithHeader(0);
                case "close":
                    NativeModule.closeObject(ptr);
                    return w.finishWithHeader(0);
                case "VPN_Prepare": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    w.writeBoolean(VpnHelper.prepareVpn());
                    return w.finishWithHeader(0);
                }
                case "VPN_Open": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    ByteReader r = new ByteReader(in);
                    String remote = r.readString();
                    // The MTU travels as a long and is narrowed to int, which keeps its low 32
                    // bits; 1500 stays 1500.
                    int mtu = (int) r.readLong();
                    // The input holds the remote string, the MTU, a length-prefixed list of DNS
                    // strings and then a token, and must be read in that order.
                    int n = r.readLength();
                    List<String> dns = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) dns.add(r.readString());
                    String token = r.readString();
                    // The long returned by startVpn is passed back unchanged.
                    w.writeLong(VpnHelper.startVpn(new VpnConfig(remote, mtu, dns, token)));
                    return w.finishWithHeader(0);
                }
                case "VPN_OpenKeepAlive": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    ByteReader r = new ByteReader(in);
                    w.writeBoolean(VpnHelper.openSettings(r.readString()));
                    return w.finishWithHeader(0);
                }
                case "VPN_KeepAlive": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    DeviceState s = VpnHelper.getDeviceState();
                    // Four fields go out in fixed order: connected, alwaysOn, prepared, then
                    // message. The native reader must read them in the same order.
                    w.writeBoolean(s.connected);
                    w.writeBoolean(s.alwaysOn);
                    w.writeBoolean(s.prepared);
                    w.writeString(s.message);
                    return w.finishWithHeader(0);
                }
                case "VPN_OnEvent": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    // At least eight bytes are needed for the callback id; any extra bytes are
                    // ignored.
                    if (in.length < 8) {
                        throw new MalformedMessageException("native: a short message");
                    }
                    // callback id, little-endian
                    long code = 0L;
                    // Walking from the last byte to the first makes in[0] the lowest byte: bytes
                    // 01 00 00 00 00 00 00 00 give code 1, and 00 01 00 00 00 00 00 00 give 256.
                    for (int i = 7; i >= 0; i--) {
                        code = code << 8 | in[i] & 0xffL;
                    }
                    NativeHandle callback = new NativeHandle(MygoModule.INSTANCE, code);
                    // Events from the shared EventBuffer are forwarded to the native callback
                    // identified by code.
                    EventBuffer.INSTANCE.setListener(new EventForwarder(0, callback));
                    CallableTask cancel = new CallableTask(0);
                    // The reply is a retained handle wrapping a CancelAction, which the native
                    // side can release through close like any other handle.
                    ResourceHolder handle = new ResourceHolder();
                    handle.resource = cancel;
                    w.writeLong(Native.INSTANCE.retain$mygo_release(handle));
                    return w.finishWithHeader(0);
                }
                case "VPN_Apps": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    List<AppInfo> apps = VpnHelper.getLaunchableApps();
                    // The count goes first, then each app as its package name followed by its
                    // name.
                    w.writeLong(apps.size());
                    for (AppInfo app : apps) {
                        w.writeString(app.packageName);
                        w.writeString(app.name);
                    }
                    return w.finishWithHeader(0);
                }
                case "VPN_CanSee": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    ByteReader r = new ByteReader(in);
                    String pkg = r.readString();
                    boolean ok = true;
                    try {
                        // Only whether the lookup succeeds matters. A missing package gives false,
                        // while any other exception reaches the outer catch and becomes an error
                        // reply.
                        Native.INSTANCE.getContext().getPackageManager().getPackageInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        ok = false;
                    }
                    w.writeBoolean(ok);
                    return w.finishWithHeader(0);
                }
                case "VPN_Shut": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    TunService service = TunService.instance;
                    // Stops the tunnel of instance if it is set, otherwise that of active. With
                    // neither set, nothing is stopped and the reply is still a success.
                    if (service != null || (service = TunService.active) != null) {
                        service.stopTunnel();
                    }
                    return w.finishWithHeader(0);
                }
                case "VPN_Up": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    TunService service = TunService.instance;
                    // The VPN counts as up when instance exists and holds a tunnel; unlike
                    // VPN_Shut, this check does not look at active.
                    boolean up = service != null && service.tunnel != null;
                    w.writeBoolean(up);
                    return w.finishWithHeader(0);
                }
                case "VPN_AlwaysOn": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    w.writeBoolean(VpnHelper.isAlwaysOn());
                    return w.finishWithHeader(0);
                }
                case "VPN_SetWanted": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    if (in.length < 1) {
                        throw new MalformedMessageException("native: a short message");
                    }
                    // The input is two flag bytes: wanted, then an option passed on to setWanted.
                    // Any nonzero byte counts as true, and each length check runs before its byte
                    // is read, so a one-byte message is rejected.
                    boolean wanted = (in[0] & 0xff) != 0;
                    if (in.length - 1 < 1) {
                        throw new MalformedMessageException("native: a short message");
                    }
                    boolean option = (in[1] & 0xff) != 0;
                    AppSettings.setWanted(Native.INSTANCE.getContext(), wanted, option);
                    return w.finishWithHeader(0);
                }
                case "VPN_SetHideFromRecents": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    if (in.length < 1) {
                        throw new MalformedMessageException("native: a short message");
                    }
                    // One flag byte; a nonzero value turns the exclusion on.
                    VpnHelper.setExcludeFromRecents((in[0] & 0xff) != 0);
                    return w.finishWithHeader(0);
                }
                case "VPN_Notify": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    ByteReader r = new ByteReader(in);
                    // Java evaluates the six readString calls left to right, so the strings map to
                    // the constructor parameters in the order they were written.
                    VpnHelper.updateNotification(new NotificationText(
                        r.readString(), r.readString(), r.readString(),
                        r.readString(), r.readString(), r.readString()));
                    return w.finishWithHeader(0);
                }
                case "VPN_LibDir": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    // Answers with the platform's native library directory for this app.
                    w.writeString(Native.INSTANCE.getContext().getApplicationInfo().nativeLibraryDir);
                    return w.finishWithHeader(0);
                }
            }
        } catch (Throwable e) {
            // rewind the writer before writing the error
            w.position = 8;
            Native.INSTANCE.writeError(w, e);
            return w.finishWithHeader(1);
        }
        // Method names that match no case end here without throwing.
        return NativeModule.errorBytes(method);
    }

    @Override
    public long invoke(String method, long ptr, long[] args) {
        // Direct calls; unknown methods and failures return 0.
        try {
            switch (method) {
                case "VPN_AlwaysOn_direct": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    // The direct forms mirror their dispatch cases but encode booleans as 1 or 0.
                    return VpnHelper.isAlwaysOn() ? 1L : 0L;
                }
                case "VPN_Up_direct": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    TunService service = TunService.instance;
                    return (service != null && service.tunnel != null) ? 1L : 0L;
                }
                case "VPN_SetWanted_direct": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    // args must hold at least two values. A shorter array throws before setWanted
                    // runs, the exception is swallowed below, and the call returns 0 with nothing
                    // changed.
                    AppSettings.setWanted(Native.INSTANCE.getContext(), args[0] != 0, args[1] != 0);
                    return 0L;
                }
                case "VPN_SetHideFromRecents_direct": {
                    VpnHelper vpn = (VpnHelper) NativeModule.getObject(ptr);
                    VpnHelper.setExcludeFromRecents(args[0] != 0);
                    return 0L;
                }
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }
}
