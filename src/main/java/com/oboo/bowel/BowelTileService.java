/*
 * The quick-settings tile: it shows whether the VPN tunnel is up. While the tile listens, each
 * change of the tunnel's state posts a refresh (androidx.activity.DeferredAction case 8) to the
 * main thread.
 */
package com.oboo.bowel;

import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.activity.DeferredAction;
import androidx.activity.TunnelStateListener;

import com.github.valdeno.moho.internal.droidvpn.TunService;

public final class BowelTileService extends TileService {
    public static volatile int tileState = Tile.STATE_INACTIVE;

    @Override
    public void onStartListening() {
        Handler main = new Handler(Looper.getMainLooper());
        TunService.stopCallback = new TunnelStateListener() {
            @Override
            public void onStateChanged() {
                main.post(new DeferredAction(8, BowelTileService.this));
            }
        };
        refreshTile();
    }

    @Override
    public void onStopListening() {
        TunService.stopCallback = null;
    }

    public void refreshTile() {
        TunService service = TunService.active;
        tileState = service != null && service.tunnel != null ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        Tile tile = getQsTile();
        if (tile != null) {
            tile.setState(tileState);
            tile.updateTile();
        }
    }
}
