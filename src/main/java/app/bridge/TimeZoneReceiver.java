/*
 * On any broadcast, clears the cached default time zone so the next getDefault reads the system
 * zone again. It then posts a kind-6 message with that zone's ID to native code through the
 * receiving thread's looper.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.nearby.NativeBridge;

public final class TimeZoneReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context c, Intent i) {
    java.util.TimeZone.setDefault(null);
    String id = java.util.TimeZone.getDefault().getID();
    MessageBuffer normalizeTZ = new MessageBuffer();
    normalizeTZ.writeKind(6L);
    normalizeTZ.writeString(id);
    byte[] normalizeReply = normalizeTZ.toBytes();
    NativeBridge.postReply(android.os.Looper.myLooper(), normalizeReply);
  }
}
