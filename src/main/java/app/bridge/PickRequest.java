/*
 * Immutable value that pairs a request id with a directories flag; equals, hashCode and toString
 * all use both fields.
 */
package app.bridge;

public final class PickRequest {
    public final long req;
    public final boolean directories;

    public PickRequest(long reqId, boolean directories) {
      this.req = reqId;
      this.directories = directories;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof PickRequest)) {
        return false;
      }
      PickRequest other = (PickRequest) o;
      if (req != other.req) {
        return false;
      }
      return directories == other.directories;
    }

    @Override
    public int hashCode() {
      // The hash is 31 times the id's hash plus the flag's hash, so equal requests always hash
      // alike; for example, req 1 with false gives 31 + 1237 = 1268.
      int result = Long.hashCode(req) * 31;
      return Boolean.hashCode(directories) + result;
    }

    @Override
    public String toString() {
      return "PickRequest(req=" + req + ", directories=" + directories + ")";
    }
}
