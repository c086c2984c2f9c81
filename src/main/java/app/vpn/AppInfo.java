/*
 * Immutable pair of package name and display label, with value equality over both fields.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
    public final String name;
    public final String packageName;

    /**
     * The arguments come package first, then label, the reverse of the field order.
     */
    public AppInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        return Intrinsics.areEqual(this.packageName, appInfo.packageName) && Intrinsics.areEqual(this.name, appInfo.name);
    }

    public final int hashCode() {
        // hashCode dereferences both fields, so neither may be null.
        return this.name.hashCode() + (this.packageName.hashCode() * 31);
    }

    public final String toString() {
        return "App(package=" + this.packageName + ", name=" + this.name + ")";
    }
}
