/*
 * Immutable value describing one discovered peer. ServiceResolvedRunnable builds it from the
 * resolved attributes and host address and stores it in the results map under serviceId. Equality,
 * hashing and toString cover all five fields, so two records are equal only when id, name, kind,
 * version and address all match.
 */
package app.nearby;

import kotlin.jvm.internal.Intrinsics;

public final class FoundService {
    public final String address;
    public final String kind;
    public final String name;
    public final String serviceId;
    public final String version;

    public FoundService(String id, String name, String kind, String ver, String addr) {
        // Only addr is checked here; ServiceResolvedRunnable always passes non-null strings for
        // the other four, because missing attributes become "".
        Intrinsics.checkNotNullParameter(addr, "addr");
        this.serviceId = id;
        this.name = name;
        this.kind = kind;
        this.version = ver;
        this.address = addr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FoundService)) {
            return false;
        }
        FoundService foundService = (FoundService) obj;
        if (!Intrinsics.areEqual(this.serviceId, foundService.serviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, foundService.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.kind, foundService.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, foundService.version)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.address, foundService.address)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equivalent to the usual 31-multiplier chain over serviceId, name, kind, version and
        // address in that order, with address added last; every field is dereferenced, so all of
        // them must be non-null.
        return this.address.hashCode() + (((((this.serviceId.hashCode() * 31) + this.name.hashCode()) * 31 + this.kind.hashCode()) * 31 + this.version.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Found(id=");
        sb.append(this.serviceId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", ver=");
        sb.append(this.version);
        sb.append(", addr=");
        sb.append(this.address);
        sb.append(")");
        return sb.toString();
    }
}
