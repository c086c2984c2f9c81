/*
 * Routes native calls for the QR scanner by method name. new_Scanner creates and retains a
 * ScanLauncher and returns its handle. Scanner_Scan builds the screen labels from its arguments
 * and returns the scanned text. close releases a handle. createThrowable maps an error type id
 * back to a ScanException.
 */
package com.github.valdeno.moho.internal.droidscan;

import dev.mygo.Native;

import scan.ScanTarget;
import scan.ScanException;
import scan.ScanLauncher;
import scan.ScanLabels;

import app.bridge.ByteReader;
import app.bridge.MessageWriter;
import app.bridge.NativeModule;

import java.util.Iterator;

import kotlin.enums.EnumEntries;

public final class MygoModule extends NativeModule {
    public static final MygoModule INSTANCE = new MygoModule();

    @Override
    public final byte[] dispatch(String method, long handle, byte[] args, long task) {
        int hashCode = method.hashCode();
        // Nested String.hashCode tests pick the branch and equals confirms the name. Names that
        // match no branch fall through to errorBytes.
        if (hashCode != -1580834722) {
            if (hashCode != -1463992769) {
                if (hashCode == 94756344 && method.equals("close")) {
                    MessageWriter writer3 = new MessageWriter();
                    try {
                        INSTANCE.closeObject(handle);
                        return writer3.finishWithHeader(0L);
                    } catch (Throwable th3) {
                        writer3.position = 8;
                        Native.INSTANCE.writeError(writer3, th3);
                        return writer3.finishWithHeader(1L);
                    }
                }
            } else if (method.equals("new_Scanner")) {
                MessageWriter writer5 = new MessageWriter();
                try {
                    ScanLauncher object = new ScanLauncher();
                    writer5.writeLong(Native.INSTANCE.retain$mygo_release(object));
                    return writer5.finishWithHeader(0L);
                } catch (Throwable th5) {
                    writer5.position = 8;
                    Native.INSTANCE.writeError(writer5, th5);
                    return writer5.finishWithHeader(1L);
                }
            }
        } else if (method.equals("Scanner_Scan")) {
            MessageWriter writer = new MessageWriter();
            try {
                ScanLauncher launcher = (ScanLauncher) INSTANCE.getObject(handle);
                ByteReader reader = new ByteReader(args);
                // Two longs narrowed to int, then nine strings, are read in order into the labels,
                // so the sender must use exactly that layout.
                ScanLabels labels = new ScanLabels((int) reader.readLong(), (int) reader.readLong(), reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString(), reader.readString());
                // The string returned by the static ScanLauncher.scan call becomes the reply
                // payload.
                writer.writeString(ScanLauncher.scan(labels));
                return writer.finishWithHeader(0L);
            } catch (Throwable th) {
                // Rewinds to offset 8 so that partial output is dropped before the error is
                // written with code 1.
                writer.position = 8;
                Native.INSTANCE.writeError(writer, th);
                return writer.finishWithHeader(1L);
            }
        }
        return errorBytes(method);
    }

    @Override
    public final Throwable createThrowable(String typeId) {
        EnumEntries scanErrorTypes = ScanTarget.errorTypes;
        Iterator iterator = scanErrorTypes.iterator();
        Object firstOrNull;
        // Does a linear search for the first ScanTarget whose id equals typeId. An unknown id
        // gives null rather than an exception.
        while (true) {
            if (!iterator.hasNext()) {
                firstOrNull = null;
                break;
            }
            firstOrNull = iterator.next();
            if (((ScanTarget) firstOrNull).id.equals(typeId)) {
                break;
            }
        }
        ScanTarget scanError = (ScanTarget) firstOrNull;
        if (scanError == null) {
            return null;
        }
        return new ScanException(scanError);
    }
}
