/*
 * Turns a file-chooser activity result into the picked URIs, in place of the WebView provider's
 * own parsing.
 */
package dev.mygo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The WebView provider's reading of a file-chooser result, which Robolectric lacks. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // Only a RESULT_OK result whose intent carries a data URI gives a one-element array; a
        // null intent or any other code gives null.
        return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
