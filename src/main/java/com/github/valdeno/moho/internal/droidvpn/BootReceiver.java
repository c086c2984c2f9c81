/*
 * Decides from two marker files in the no-backup directory whether the VPN should run. It starts
 * the VPN only when VpnService.prepare returns null, which means consent was already granted and
 * no dialog is needed.
 */
package com.github.valdeno.moho.internal.droidvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import settings.AppSettings;

import java.io.File;

// Restarts the VPN after a boot or an app update when the user wanted it running.
// After a boot it stays off if the user opted out of starting at boot.
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        boolean go;
        String action = intent.getAction();
        if (action == null) {
            go = false;
        } else {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                // Direct-boot form of the boot broadcast, handled the same way.
                case "android.intent.action.LOCKED_BOOT_COMPLETED":
                    go = new File(c.getNoBackupFilesDir(), "vpn.wanted").exists()
                        && !new File(c.getNoBackupFilesDir(), "vpn.noboot").exists();
                    break;
                case "android.intent.action.MY_PACKAGE_REPLACED":
                    // An update ignores the vpn.noboot opt-out and needs only vpn.wanted.
                    go = new File(c.getNoBackupFilesDir(), "vpn.wanted").exists();
                    break;
                default: go = false;
            }
        }
        if (go && VpnService.prepare(c) == null) AppSettings.startVpn(c);
    }
}
