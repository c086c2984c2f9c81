/*
 * Runs one of three fixed actions, picked by the type given at construction, and returns the result
 * from invoke(). Type 0 clears the EventBuffer listener. Type 1 sends the current network flags to
 * NativeBridge as a small encoded message. Any other type
 * looks for a monospaced Typeface, trying more costly sources in turn and stopping at the first
 * one FontCache.isFixedWidth accepts.
 */
package app.vpn;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;
import android.os.Build;
import android.os.Looper;

import app.bridge.AppBridge;
import app.bridge.FontCache;
import app.bridge.SettingsFlags;
import app.bridge.MessageBuffer;
import app.nearby.NativeBridge;
import app.support.SelectorComparator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CallableTask implements Function0 {
    /**
     * Selects the branch in a(). Every value other than 0, 1 and 2 takes the font search.
     */
    public final int type;

    public CallableTask(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                // Passing null only removes the listener. Later EventBuffer.emit calls queue their
                // messages again until a new listener is set.
                EventBuffer.INSTANCE.setListener(null);
                return Unit.INSTANCE;
            case 1:
                AppBridge appBridge = AppBridge.INSTANCE;
                SettingsFlags networkState = AppBridge.getNetworkState();
                boolean enabled = networkState.enabled;
                boolean visible = networkState.visible;
                MessageBuffer messageBuffer = new MessageBuffer();
                // The message is a leading long, then enabled, then visible. Changing this order
                // changes the bytes that are sent.
                messageBuffer.writeLong(16L);
                messageBuffer.writeBoolean(enabled);
                messageBuffer.writeBoolean(visible);
                byte[] bytes = messageBuffer.toByteArray();
                // Looper.myLooper() is null on a thread without a looper, so the send receives
                // null in that case.
                NativeBridge.send(Looper.myLooper(), bytes);
                return Unit.INSTANCE;
            default:
                // Prefer a system font that really is fixed-width; fall back to Typeface.MONOSPACE.
                FontCache fontCache = FontCache.shared;
                android.graphics.Typeface monoTypeface = android.graphics.Typeface.MONOSPACE;
                // The platform MONOSPACE is checked first, so the file scans below run only when
                // it fails the width test.
                if (FontCache.isFixedWidth(monoTypeface)) {
                    return monoTypeface;
                }
                // SystemFonts.getAvailableFonts exists only from API 29, so older devices go
                // straight to the fixed file paths.
                if (Build.VERSION.SDK_INT >= 29) {
                    List fontsList;
                    try {
                        Iterable allFonts = android.graphics.fonts.SystemFonts.getAvailableFonts();
                        ArrayList arrayList = new ArrayList();
                        for (Object obj : allFonts) {
                            Font font = (Font) obj;
                            File file = font.getFile();
                            if (file != null) {
                                String name = file.getName();
                                if (name != null) {
                                    String lowerCase = name.toLowerCase(Locale.ROOT);
                                    // A font is kept when its lowercase file name gives a result
                                    // of at least 0 from the "mono" check and its slant is 0, the
                                    // upright slant. Italic variants are dropped.
                                    if (StringsKt.indexOf(lowerCase, "mono", 0, false) >= 0 && font.getStyle().getSlant() == 0) {
                                        arrayList.add(obj);
                                    }
                                }
                            }
                        }
                        // Candidates are put in SelectorComparator(2) order before they are tried.
                        // Any Throwable while listing, filtering or ordering switches to the
                        // fallback list EmptyList.INSTANCE.
                        fontsList = CollectionsKt.sortedWith(arrayList, new SelectorComparator(2));
                    } catch (Throwable th) {
                        fontsList = EmptyList.INSTANCE;
                    }
                    Iterator it = fontsList.iterator();
                    while (it.hasNext()) {
                        File file2 = ((Font) it.next()).getFile();
                        if (file2 != null) {
                            try {
                                // A font file that cannot be loaded, or that fails the width test,
                                // is skipped and the loop moves to the next candidate.
                                Typeface typeface = Typeface.createFromFile(file2);
                                if (FontCache.isFixedWidth(typeface)) {
                                    return typeface;
                                }
                            } catch (Throwable th2) {
                            }
                        }
                    }
                }
                // These are last-resort paths, tried in this order. Each is tried only if it
                // exists as a regular file.
                String[] strArr = {"/system/fonts/DroidSansMono.ttf", "/system/fonts/RobotoMono-Regular.ttf", "/system/fonts/CutiveMono.ttf"};
                for (int i = 0; i < 3; i++) {
                    File file3 = new File(strArr[i]);
                    if (file3.isFile()) {
                        try {
                            Typeface typeface2 = Typeface.createFromFile(file3);
                            if (FontCache.isFixedWidth(typeface2)) {
                                return typeface2;
                            }
                        } catch (Throwable th3) {
                        }
                    }
                }
                // When nothing passes the width test, the platform MONOSPACE is returned even
                // though it failed the first check.
                return android.graphics.Typeface.MONOSPACE;
        }
    }
}
