/*
 * A record merged under one release-build name. As a secret save request it holds the service
 * (b), the account (c) and the bytes to keep (d). As the sheet dialog's back helper it holds the
 * SheetHelper (b, none below API 33), the SheetConfig (c) and the sheet view (d).
 */
package androidx.emoji2.text;

import android.os.Build;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.bridge.MessageBuffer;
import b2.SheetConfig;
import b2.SheetHelper;

public final class t_2 {
    public Object b;
    public Object c;
    public Object d;

    public t_2(MessageBuffer m) {
        this.b = m.readString();
        this.c = m.readString();
        this.d = m.readBytes();
    }

    public t_2(BottomSheetBehavior behavior, View sheet) {
        this.b = Build.VERSION.SDK_INT >= 33 ? new SheetHelper() : null;
        this.c = new SheetConfig(behavior);
        this.d = sheet;
    }
}
