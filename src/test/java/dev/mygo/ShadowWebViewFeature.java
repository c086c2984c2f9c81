/*
 * Reports only the document-start script feature as supported, so code that checks WebViewFeature
 * takes that path and sees every other feature as missing.
 */
package dev.mygo;

import androidx.webkit.WebViewFeature;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A WebView provider that offers document-start scripts. */
@Implements(WebViewFeature.class)
public class ShadowWebViewFeature {
    @Implementation
    protected static boolean isFeatureSupported(String feature) {
        return WebViewFeature.DOCUMENT_START_SCRIPT.equals(feature);
    }
}
