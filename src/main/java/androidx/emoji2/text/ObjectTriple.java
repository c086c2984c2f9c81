/*
 * Three values, read by each user as its own kinds. As a secret save request it holds the
 * service (first), the account (second) and the bytes to keep (third). As the sheet dialog's back
 * helper it holds the SheetHelper (first, none below API 33), the SheetConfig (second) and the
 * sheet view (third). As the linear solver's cache, third holds its variables by id.
 */
package androidx.emoji2.text;

import android.os.Build;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.bridge.MessageBuffer;
import b2.SheetConfig;
import b2.SheetHelper;

public final class ObjectTriple {
    public Object first;
    public Object second;
    public Object third;

    public ObjectTriple(MessageBuffer m) {
        this.first = m.readString();
        this.second = m.readString();
        this.third = m.readBytes();
    }

    public ObjectTriple(BottomSheetBehavior behavior, View sheet) {
        this.first = Build.VERSION.SDK_INT >= 33 ? new SheetHelper() : null;
        this.second = new SheetConfig(behavior);
        this.third = sheet;
    }
}
