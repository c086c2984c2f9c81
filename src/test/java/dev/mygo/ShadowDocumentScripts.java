/*
 * Stands in for WebViewCompat's document-start script registration. Each added script is appended
 * to a shared static list, and the handler returned for it removes that script again.
 */
package dev.mygo;

import android.webkit.WebView;
import androidx.webkit.ScriptHandler;
import androidx.webkit.WebViewCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The WebView provider's document-start scripts, which Robolectric lacks: keeps the registered ones. */
@Implements(WebViewCompat.class)
public class ShadowDocumentScripts {
    public static final List<String> scripts = new ArrayList<>();

    @Implementation
    protected static ScriptHandler addDocumentStartJavaScript(WebView view, String script, Set<String> origins) {
        scripts.add(script);
        // remove(Object) drops only the first equal string, so one copy of a twice-registered
        // script stays.
        return () -> scripts.remove(script);
    }
}
