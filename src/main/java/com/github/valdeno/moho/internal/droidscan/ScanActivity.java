/*
 * A full-screen QR scanner that answers one pending request. The caller puts a CompletableFuture
 * in pendingResult before the activity starts, and every exit path completes it at most once
 * through finishWithResult. onCreate checks the camera permission and builds the scanner view
 * either at once or after the permission prompt; onResume and onPause resume and pause the camera.
 * Labels and colours come from cachedStrings when it is set, otherwise from built-in defaults.
 */
package com.github.valdeno.moho.internal.droidscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeView;

import decode.DecoderFactory;

import sync.LockObject;

import scan.ScanLabels;
import scan.ToolbarClickListener;
import scan.TorchToggleListener;
import scan.InsetsListener;
import scan.BarcodeResultListener;
import scan.OverlayView;
import scan.DialogClickListener;
import scan.DialogCancelListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.Size;

import kotlin.collections.CollectionsKt;

public final class ScanActivity extends Activity {
    /**
     * The activity's starter sets this field. finishWithResult takes and clears it under lock.
     */
    public static volatile CompletableFuture pendingResult;
    public static volatile ScanLabels cachedStrings;
    public static final LockObject lock = new LockObject(11);
    public BarcodeView barcodeView;
    public boolean resultSent;
    public boolean resumed;

    public final void setupScannerView() {
        ScanLabels strings = getStrings();
        // OR-ing in the top byte makes both colours fully opaque, whatever alpha the labels
        // carried.
        int alpha = strings.accentColor | 0xff000000;
        int alpha2 = strings.onAccentColor | 0xff000000;
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        // The framing area is a square 70% of the screen width, truncated. For example, a screen
        // 1080 pixels wide gives 756.
        int getPixelAlpha = (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
        final BarcodeView barcodeView = new BarcodeView(this);
        List formats = CollectionsKt.listOf(BarcodeFormat.QR_CODE);
        DecoderFactory factory = new DecoderFactory(1);
        factory.formats = formats;
        barcodeView.setDecoderFactory(factory);
        barcodeView.setFramingRectSize(new Size(getPixelAlpha, getPixelAlpha));
        this.barcodeView = barcodeView;
        frame.addView(barcodeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        OverlayView overlay = new OverlayView(this, alpha, strings.hint);
        frame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int i2 = -2;
        TextView closeButton = new TextView(this);
        closeButton.setText("✕");
        closeButton.setTextColor(-1);
        closeButton.setTextSize(2, 20.0f);
        closeButton.setGravity(17);
        closeButton.setContentDescription(strings.close);
        GradientDrawable round = new GradientDrawable();
        round.setShape(1);
        round.setColor(1711276032);
        closeButton.setBackground(round);
        closeButton.setOnClickListener(new ToolbarClickListener(this, 0));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dpToPx(44.0f), dpToPx(44.0f), 8388659);
        frame.addView(closeButton, closeParams);
        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(0);
        controls.setGravity(17);
        if (getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            // The torch button is added only when the device reports a flash. The pick button is
            // always added; both use width 0 with weight 1, so without a torch the pick button
            // fills the row alone.
            final TextView torchButton = createTextButton(this, alpha, alpha2, strings.torchOn);
            torchButton.setOnClickListener(new TorchToggleListener(this, barcodeView, torchButton, strings, alpha, alpha2));
            LinearLayout.LayoutParams torchParams = new LinearLayout.LayoutParams(0, dpToPx(48.0f), 1.0f);
            torchParams.setMarginEnd(dpToPx(12.0f));
            controls.addView(torchButton, torchParams);
        }
        final TextView pickButton = createTextButton(this, alpha, alpha2, strings.picture);
        pickButton.setOnClickListener(new ToolbarClickListener(this, 1));
        controls.addView(pickButton, new LinearLayout.LayoutParams(0, dpToPx(48.0f), 1.0f));
        int i3 = 80;
        FrameLayout.LayoutParams controlsParams = new FrameLayout.LayoutParams(-1, i2, i3);
        frame.addView(controls, controlsParams);
        frame.setOnApplyWindowInsetsListener(new InsetsListener(closeParams, this, closeButton, controlsParams, controls));
        setContentView(frame);
        BarcodeResultListener resultListener = new BarcodeResultListener(this, barcodeView, overlay);
        barcodeView.decodeSingle(resultListener);
    }

    public final int dpToPx(float dp) {
        // The float from applyDimension, computed with the current display metrics, is truncated
        // toward zero rather than rounded.
        return (int) TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    public final void finishWithResult(String result, Throwable throwable, boolean shouldFinish) {
        CompletableFuture future;
        // Taking and clearing the future under lock means that when several exits race (a result,
        // back or destroy), only the first completes it. Later ones see null and at most finish
        // the activity.
        synchronized (lock) {
            future = pendingResult;
            pendingResult = null;
        }
        if (throwable != null) {
            if (future != null) {
                future.completeExceptionally(throwable);
            }
        } else if (future != null) {
            // A null result becomes an empty string, the same value that back and destroy deliver,
            // so normal completion always yields a string.
            future.complete(result == null ? "" : result);
        }
        // onDestroy passes false because the activity is already finishing at that point.
        if (shouldFinish && !isFinishing()) {
            finish();
        }
    }

    public final void styleButton(TextView button, boolean enabled, int accentColor, int onAccentColor) {
        // The enabled style draws onAccentColor text on accentColor. The disabled style uses fixed
        // colours that do not come from the labels.
        button.setTextColor(!enabled ? -1 : onAccentColor);
        GradientDrawable round = new GradientDrawable();
        round.setCornerRadius(dpToPx(24.0f));
        round.setColor(!enabled ? 872415231 : accentColor);
        button.setBackground(round);
    }

    @Override
    public final void onBackPressed() {
        finishWithResult("", null, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no waiting future there is no one to answer, so the activity closes before drawing
        // anything.
        if (pendingResult == null) {
            finish();
            return;
        }
        getWindow().addFlags(128);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // A result of 0 from checkSelfPermission is PackageManager.PERMISSION_GRANTED.
        if (checkSelfPermission("android.permission.CAMERA") == 0) {
            setupScannerView();
            return;
        }
        // A plain view is shown until permission is granted. Request code 1 ties the answer back
        // to onRequestPermissionsResult.
        View blank = new View(this);
        blank.setBackgroundColor(Color.BLACK);
        setContentView(blank);
        requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
    }

    @Override
    public final void onDestroy() {
        // Only a real finish completes the future with an empty string. A destroy while not
        // finishing leaves the future pending.
        if (isFinishing()) {
            finishWithResult("", null, false);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        BarcodeView barcodeView = this.barcodeView;
        // This guard is needed because barcodeView stays null until setupScannerView has run.
        if (barcodeView != null) {
            barcodeView.pause();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, counts as a denial, like
            // any value other than 0.
            Integer firstResult = grantResults.length == 0 ? null : Integer.valueOf(grantResults[0]);
            if (firstResult == null || firstResult.intValue() != 0) {
                ScanLabels strings = getStrings();
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle(strings.needCamera).setMessage(strings.needCameraWhy).setPositiveButton(strings.settings, new DialogClickListener(0, this)).setNegativeButton(strings.cancel, new DialogClickListener(1, this)).setOnCancelListener(new DialogCancelListener(0, this)).show();
                return;
            }
            // onResume already ran before the scanner view existed, so the camera is resumed here
            // directly.
            setupScannerView();
            CameraPreview scannerControl = this.barcodeView;
            if (scannerControl != null) {
                scannerControl.resume();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CameraPreview scannerControl = this.barcodeView;
        if (scannerControl != null) {
            scannerControl.resume();
        }
    }

    public static final TextView createTextButton(ScanActivity activity, int accentColor, int onAccentColor, String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(2, 15.0f);
        button.setGravity(17);
        button.setPadding(activity.dpToPx(18.0f), 0, activity.dpToPx(18.0f), 0);
        button.getPaint().setFakeBoldText(true);
        // Every button starts in the disabled style.
        activity.styleButton(button, false, accentColor, onAccentColor);
        return button;
    }

    public static ScanLabels getStrings() {
        // The defaults are built fresh on each call and never stored into cachedStrings, so a
        // later assignment to cachedStrings still takes effect.
        ScanLabels labels = ScanActivity.cachedStrings;
        if (labels == null) {
            return new ScanLabels(14547788, 1512981, "\u5c06\u4e8c\u7ef4\u7801\u653e\u5165\u6846\u5185", "\u5173\u95ed", "\u6253\u5f00\u624b\u7535\u7b52", "\u5173\u95ed\u624b\u7535\u7b52", "\u4ece\u76f8\u518c\u9009\u62e9", "\u9700\u8981\u76f8\u673a\u6743\u9650", "\u626b\u7801\u8981\u7528\u76f8\u673a\u3002\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u7684\u6743\u9650\u91cc\u5141\u8bb8 Bowel \u4f7f\u7528\u76f8\u673a\u3002", "\u53bb\u8bbe\u7f6e", "\u53d6\u6d88");
        }
        return labels;
    }
}
