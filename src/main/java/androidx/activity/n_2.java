/*
 * Runs one of several deferred actions chosen by a selector, with two targets, b and c. run()
 * casts both targets to the types that the selector implies, performs one action, and lets any
 * throwable out through sneakyThrow. The actions include delivering a typeface, finishing a scan
 * with text or a full result intent, copying picked documents into the cache and reporting their
 * paths to the native side, starting the native runtime, and detaching a panel view. The case that
 * saves scan images and the case that copies picked documents do blocking file I/O on whichever
 * thread runs them.
 */
package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Looper;
import android.system.Os;
import android.util.Log;

import com.github.valdeno.moho.internal.droidscan.ScanActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import dev.mygo.MyGoNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import app.bridge.AppBridge;
import app.bridge.PageHost;
import app.bridge.PanelHolder;
import app.bridge.PickRequest;
import barcode.ResultMetadataKey;
import barcode.ScanResult;
import app.nearby.NativeBridge;
import checks.Preconditions;
import collections.EmptyItems;
import collections.ListUtils;
import fontcallbacks.TypefaceReceiver;
import holders.ExploreHelper;
import messages.AppSettings;
import scanner.CaptureController;
import scanner.DecodeResult;
import scanner.FrameData;
import scanner.SourceFrame;
import sync.LockObject;

public final class n_2 implements Runnable {
    public final Object c;
    public final Object b;
    // Selects which action run() performs.
    public final int a;

    /**
     * The argument order differs from the field order: obj goes to b, obj2 goes to c, and kind
     * comes last.
     */
    public n_2(Object obj, Object obj2, int kind) {
        this.a = kind;
        this.b = obj;
        this.c = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            int kind = this.a;
            // Local obj is field c and obj2 is field b, the reverse of the constructor's parameter
            // names.
            Object obj = this.c;
            Object obj2 = this.b;
            switch (kind) {
                case 0:
                    o_2 activity = (o_2) obj2;
                    z_2 target = (z_2) obj;
                    int activityFlag = o_2.r;
                    activity.a.a(new g(target, activity));
                    return;
                case 1:
                    ((TypefaceReceiver) obj2).deliverTypeface((Typeface) obj);
                    return;
                case 2:
                    ScanActivity scanActivity = (ScanActivity) obj2;
                    String str = (String) obj;
                    LockObject lockObject = ScanActivity.lock;
                    scanActivity.finishWithResult(str, null, true);
                    return;
                case 3:
                    ExploreHelper exploreHelper = (ExploreHelper) obj2;
                    DecodeResult decodeResult = (DecodeResult) obj;
                    ScanResult scanResult = decodeResult.result;
                    CaptureController captureController = (CaptureController) exploreHelper.target;
                    CaptureActivity captureActivity = captureController.activity;
                    String imagePath = null;
                    // Only when image saving is on, the raw frame is turned into a JPEG at quality
                    // 90, decoded at half size (inSampleSize 2, so 1280x720 becomes 640x360),
                    // rotated when the frame had a rotation, and written at quality 100 to a temp
                    // file in the activity's cache.
                    if (captureController.saveImage) {
                        SourceFrame sourceFrame = decodeResult.source;
                        FrameData frameData = sourceFrame.frameData;
                        int rotation = sourceFrame.rotation;
                        Rect rect = new Rect(0, 0, frameData.width, frameData.height);
                        YuvImage yuvImage = new YuvImage(frameData.bytes, sourceFrame.imageFormat, frameData.width, frameData.height, null);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap decodeByteArray = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            decodeByteArray = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.getWidth(), decodeByteArray.getHeight(), matrix, false);
                        }
                        try {
                            File createTempFile = File.createTempFile("barcodeimage", ".jpg", captureActivity.getCacheDir());
                            FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
                            decodeByteArray.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.close();
                            imagePath = createTempFile.getAbsolutePath();
                        } catch (IOException e) {
                            Log.w("i", "Unable to create temporary file and store bitmap! " + e);
                        }
                    }
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.addFlags(524288);
                    intent.putExtra("SCAN_RESULT", scanResult.text);
                    intent.putExtra("SCAN_RESULT_FORMAT", scanResult.format.toString());
                    byte[] rawBytes = scanResult.rawBytes;
                    // Raw bytes are attached only when present and non-empty.
                    if (rawBytes != null && rawBytes.length > 0) {
                        intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                    }
                    Map metadata = scanResult.metadata;
                    // Each metadata extra is added only when its key is present, so a result
                    // without metadata carries just the text and format.
                    if (metadata != null) {
                        ResultMetadataKey upcEanKey = ResultMetadataKey.UPC_EAN_EXTENSION;
                        if (metadata.containsKey(upcEanKey)) {
                            intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(upcEanKey).toString());
                        }
                        Number number = (Number) metadata.get(ResultMetadataKey.ORIENTATION);
                        if (number != null) {
                            intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                        }
                        String errorCorrectionLevel = (String) metadata.get(ResultMetadataKey.ERROR_CORRECTION_LEVEL);
                        if (errorCorrectionLevel != null) {
                            intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                        }
                        Iterable<byte[]> iterable = (Iterable) metadata.get(ResultMetadataKey.BYTE_SEGMENTS);
                        if (iterable != null) {
                            int segmentIndex = 0;
                            // Each byte segment becomes its own extra with a counter suffix, so
                            // two segments yield _0 and _1.
                            for (byte[] segment : iterable) {
                                intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, segment);
                                segmentIndex++;
                            }
                        }
                    }
                    if (imagePath != null) {
                        intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                    }
                    // The result is set before finish() so the caller receives it.
                    captureActivity.setResult(-1, intent);
                    captureController.finish();
                    return;
                case 4:
                    PickRequest pickRequest = (PickRequest) obj2;
                    long req = pickRequest.req;
                    ArrayList uris = (ArrayList) obj;
                    AppBridge appBridge = AppBridge.instance;
                    try {
                        // Each pick gets a fresh cache directory named by System.nanoTime(), so
                        // files from separate picks do not mix.
                        File file = new File(AppBridge.getAppContext().getCacheDir(), "picked/" + System.nanoTime());
                        file.mkdirs();
                        int uriIndex = 0;
                        ArrayList paths;
                        // Directory picks are copied as whole trees and file picks one file at a
                        // time; the paths keep the order of the input URIs.
                        if (pickRequest.directories) {
                            paths = new ArrayList<>(ListUtils.initialCapacity(uris));
                            int size = uris.size();
                            while (uriIndex < size) {
                                Object uri = uris.get(uriIndex);
                                uriIndex++;
                                paths.add(AppBridge.copyTreeToDir((Uri) uri, file).getAbsolutePath());
                            }
                        } else {
                            paths = new ArrayList<>(ListUtils.initialCapacity(uris));
                            int size = uris.size();
                            while (uriIndex < size) {
                                Object uri = uris.get(uriIndex);
                                uriIndex++;
                                paths.add(AppBridge.copyUriToFile((Uri) uri, file).getAbsolutePath());
                            }
                        }
                        // On success the request id, the absolute paths and an empty error string
                        // are encoded; the second argument is whether the current looper is the
                        // main looper.
                        MyGoNative.event(AppSettings.encodePickResult(req, paths, ""), Preconditions.areEqual(Looper.myLooper(), Looper.getMainLooper()));
                    } catch (Exception e) {
                        byte[] errorEvent = AppSettings.encodePickResult(req, EmptyItems.INSTANCE, e.toString());
                        NativeBridge.postEvent(Looper.myLooper(), errorEvent);
                    }
                    return;
                case 5:
                    String resourcesPath = (String) obj2;
                    Context context = (Context) obj;
                    // MYGO_RESOURCES is set, overwriting any earlier value, before start runs, so
                    // the variable is already in the process environment when the native runtime
                    // starts.
                    Os.setenv("MYGO_RESOURCES", resourcesPath, true);
                    Preconditions.checkNotNull(context);
                    MyGoNative.start(context);
                    return;
                default:
                    // Every selector not handled above removes the panel's container view from the
                    // host.
                    PageHost pageHost = (PageHost) obj2;
                    pageHost.removeView(((PanelHolder) obj).container);
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
