/*
 * The app's static settings and helpers: the development library path, the audio track, the
 * secrets key, the VPN marker files, the resources copy, and the encoders of the messages the app
 * sends to the native side.
 *
 * The tags below are not fixed anywhere else in the app; the Go side uses the same numbers.
 *   text input (after the tag, the view id): 45 metrics (window, width dp, height dp, density,
 *   refresh rate), 47 pointer (pointer id, action, kind, x, y, pressure, buttons, seconds),
 *   50 text (replace, revision, text), 51 selection (start, end), 54 command (name),
 *   55 composition (has region, start, end, text, selection start, selection end);
 *   replies (after the tag, the request id): 25 script result (value, error), 33 notification
 *   (error), 34 share (error), 35 pick or save (paths, error), 36 capture (png, error),
 *   37 plugin (value, message, kind).
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioTrack;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.bridge.MessageBuffer;

import com.github.valdeno.moho.internal.droidvpn.TunService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class AppSettings {
    /** A development build of libmygoapp.so to load instead of the packaged one, when set. */
    public static String libraryPath;
    public static AudioTrack audioTrack;

    private AppSettings() {
    }

    private static MessageBuffer message(long tag, long id) {
        MessageBuffer m = new MessageBuffer();
        m.writeLong(tag);
        m.writeLong(id);
        return m;
    }

    public static byte[] resizeEvent(long viewId, long window, double width, double height, double density, double refreshRate) {
        MessageBuffer m = message(45, viewId);
        m.writeLong(window);
        m.writeDouble(width);
        m.writeDouble(height);
        m.writeDouble(density);
        m.writeDouble(refreshRate);
        return m.toBytes();
    }

    public static byte[] encodeViewMetrics(long viewId, long window, double width, double height, double density, double refreshRate) {
        return resizeEvent(viewId, window, width, height, density, refreshRate);
    }

    public static byte[] pointerEvent(long viewId, long pointerId, String action, String kind, double x, double y, double pressure, long buttons, double seconds) {
        MessageBuffer m = message(47, viewId);
        m.writeLong(pointerId);
        m.writeString(action);
        m.writeString(kind);
        m.writeDouble(x);
        m.writeDouble(y);
        m.writeDouble(pressure);
        m.writeLong(buttons);
        m.writeDouble(seconds);
        return m.toBytes();
    }

    public static byte[] textEvent(long viewId, boolean replace, long revision, String text) {
        MessageBuffer m = message(50, viewId);
        m.writeBoolean(replace);
        m.writeLong(revision);
        m.writeString(text);
        return m.toBytes();
    }

    public static byte[] insertText(long viewId, boolean replace, long revision, String text) {
        return textEvent(viewId, replace, revision, text);
    }

    public static byte[] selectionEvent(long viewId, long start, long end) {
        MessageBuffer m = message(51, viewId);
        m.writeLong(start);
        m.writeLong(end);
        return m.toBytes();
    }

    public static byte[] selection(long viewId, long start, long end) {
        return selectionEvent(viewId, start, end);
    }

    public static byte[] command(long viewId, String name) {
        MessageBuffer m = message(54, viewId);
        m.writeString(name);
        return m.toBytes();
    }

    public static byte[] encodeAction(long viewId, String name) {
        return command(viewId, name);
    }

    public static byte[] composition(long viewId, boolean hasRegion, long start, long end, String text, long selStart, long selEnd) {
        MessageBuffer m = message(55, viewId);
        m.writeBoolean(hasRegion);
        m.writeLong(start);
        m.writeLong(end);
        m.writeString(text);
        m.writeLong(selStart);
        m.writeLong(selEnd);
        return m.toBytes();
    }

    public static byte[] buildResult(long id, String value, String error) {
        MessageBuffer m = message(25, id);
        m.writeString(value);
        m.writeString(error);
        return m.toBytes();
    }

    public static byte[] notificationReply(long id, String error) {
        MessageBuffer m = message(33, id);
        m.writeString(error);
        return m.toBytes();
    }

    public static byte[] encodeError(long id, String error) {
        return notificationReply(id, error);
    }

    public static byte[] shareReply(long id, String error) {
        MessageBuffer m = message(34, id);
        m.writeString(error);
        return m.toBytes();
    }

    public static byte[] pickReply(long id, List<String> paths, String error) {
        MessageBuffer m = message(35, id);
        m.writeList(paths);
        m.writeString(error);
        return m.toBytes();
    }

    public static byte[] encodeResult(long id, List<String> paths, String error) {
        return pickReply(id, paths, error);
    }

    public static byte[] buildResponse(long id, List<String> paths, String error) {
        return pickReply(id, paths, error);
    }

    public static byte[] encodePickResult(long id, List<String> paths, String error) {
        return pickReply(id, paths, error);
    }

    public static byte[] captureReply(long id, byte[] png, String error) {
        MessageBuffer m = message(36, id);
        m.writeBytes(png);
        m.writeString(error);
        return m.toBytes();
    }

    public static byte[] pluginReply(long handle, String value, String message, String kind) {
        MessageBuffer m = message(37, handle);
        m.writeString(value);
        m.writeString(message);
        m.writeString(kind);
        return m.toBytes();
    }

    /** The AES key that encrypts the saved secrets, made in the Android key store on first use. */
    public static SecretKey secretKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        SecretKey key = (SecretKey) store.getKey("mygo.secrets", null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("mygo.secrets", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** Copies the asset folder [dir] with everything below it into [target]. */
    public static void copyResources(Context context, String dir, File target) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(dir);
        if (names == null || names.length == 0) {
            try (InputStream in = assets.open(dir); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return;
        }
        target.mkdirs();
        for (String name : names) {
            copyResources(context, dir + "/" + name, new File(target, name));
        }
    }

    /** Keeps the VPN's markers: vpn.wanted while it is wanted, vpn.noboot unless it starts at boot. */
    public static void setWanted(Context context, boolean wanted, boolean boot) {
        File dir = context.getNoBackupFilesDir();
        mark(new File(dir, "vpn.wanted"), wanted);
        mark(new File(dir, "vpn.noboot"), !boot);
    }

    public static void setVpnState(Context context, boolean wanted, boolean boot) {
        setWanted(context, wanted, boot);
    }

    private static void mark(File file, boolean present) {
        try {
            if (present) {
                file.createNewFile();
            } else {
                file.delete();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void startVpn(Context context) {
        context.startForegroundService(new Intent(context, TunService.class).setAction("com.github.valdeno.moho.vpn.START"));
    }

    /** Parses "a.b.c.d:port" or "[v6]:port". */
    public static InetSocketAddress parseAddress(String text) throws IOException {
        int colon = text.lastIndexOf(':');
        String host = text.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        return new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(text.substring(colon + 1)));
    }
}
