/*
 * Every path ends in finishWithResult, which completes the future stored in pendingResult. It
 * completes with true when consent is already held or is granted, and with false when consent is
 * refused or the dialog cannot start.
 */
package com.github.valdeno.moho.internal.droidvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CompletableFuture;

/**
 * Shows the VpnService consent dialog and reports the user's answer through
 * {@link #pendingResult}, then finishes.
 */
public final class PrepareActivity extends Activity {
    /**
     * Volatile because it is set outside this class and read and cleared here. It is cleared after
     * completion so that a later finish cannot answer the same future twice.
     */
    public static volatile CompletableFuture<Boolean> pendingResult;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if (b != null) return; // restored state: the dialog was already requested
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) { // already approved
            finishWithResult(true);
            return;
        }
        try {
            startActivityForResult(prepare, 1);
        } catch (Exception e) { // no dialog could be shown; still answer the waiter
            Log.w("droidvpn", "no VPN dialog", e);
            finishWithResult(false);
        }
    }

    @Override
    public void onActivityResult(int req, int result, Intent data) {
        // The request code is not checked, since only one request is ever made.
        finishWithResult(result == RESULT_OK);
    }

    public void finishWithResult(boolean ok) {
        CompletableFuture<Boolean> p = pendingResult;
        // With no waiter, the activity still finishes.
        if (p != null) p.complete(ok);
        pendingResult = null;
        finish();
    }
}
