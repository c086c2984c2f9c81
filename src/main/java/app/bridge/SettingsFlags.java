/*
 * Writes the two flags as booleans, enabled first and visible second.
 */
package app.bridge;


public final class SettingsFlags {
   public boolean visible;
   public boolean enabled;

   public final void writeTo(MessageBuffer w) {
      w.writeBoolean(this.enabled);
      w.writeBoolean(this.visible);
   }
}
