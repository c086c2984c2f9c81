package dev.mygo;

import android.os.ParcelFileDescriptor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Duplicating and detaching a descriptor reach into its raw number, which a JVM cannot do. */
@Implements(ParcelFileDescriptor.class)
public class ShadowDetachedFd {
    @RealObject
    private ParcelFileDescriptor real;

    @Implementation
    protected ParcelFileDescriptor dup() {
        return real;
    }

    @Implementation
    protected int detachFd() {
        return 42;
    }
}
