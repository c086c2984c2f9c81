/*
 * Bridges native requests into Android platform work: window views and page stacks, text input and
 * autofill, files and the clipboard, sharing, dialogs and menus, notifications, audio, secrets,
 * and device state. Most methods take a decoded request object and do one of two things. Some
 * return a result object whose empty message string means success. Others report back later by
 * posting an encoded reply through NativeBridge, usually with an id that came in the request. The
 * shared state is the `views` map from id to HostView, the current activity, the root layout, and
 * the maps of pending activity results. The root must exist before views are placed, so `initRoot`
 * has to run before any layout method.
 */
package app.bridge

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.UiModeManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.DocumentsContract
import android.provider.Settings
import android.system.Os
import android.text.format.DateFormat
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.core.content.FileProvider

import app.vpn.CallableTask
import app.vpn.SortComparator
import clipboard.ClipText
import app.nearby.NativeBridge
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import listeners.InsetsListener
import results.EmptyReply
import settings.AppSettings
import support.TextAdvances
import support.SecretRequest
import app.plugin.PluginResult
import theme.NightModeSync

import dev.mygo.MyGoActivity
import dev.mygo.MyGoNative

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

import kotlin.jvm.internal.Ref

import org.json.JSONObject
import org.json.JSONTokener

object AppBridge {

  /**
   * Below API 33 no runtime grant is needed, so the notification is posted straight away. Without
   * an activity there is nothing to ask from, so the request gets an error reply at once.
   * Otherwise the request joins `pendingPermissionRequests`. Only the request that makes the list
   * non-empty asks the system; later ones wait in the list behind that prompt.
   */
  fun notifyWithPermission(request: NotificationRequest) {
    val current = activity
    if (Build.VERSION.SDK_INT < 33 ||
        app.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
            == PackageManager.PERMISSION_GRANTED) {
      postNotification(request)
      return
    }
    if (current == null) {
      NativeBridge.post(
          Looper.myLooper(),
          AppSettings.notificationReply(request.id, "mygo: notifications are not allowed")
      )
      return
    }
    pendingPermissionRequests.add(request)
    if (pendingPermissionRequests.size == 1) {
      current.requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 28026)
    }
  }

  /**
   * The placement buffer is a run of records, each holding an anchor id, the content rect, the
   * frame rect, a window count and that many window rects. Every rect is scaled by the display
   * density. The records are in stacking order: a matched child's holder is moved to position
   * `index` in the container. A record whose anchor id matches no child is still read through, but
   * it does not advance `index`. Children that no record named are hidden at the end.
   */
  fun applyPlacements(request: BitSetTree) {
    val inputView = findWindowById(request.bits) ?: return
    val places = request.child as ByteArray
    val children = inputView.childViews
    val container = inputView.container
    val buffer = MessageBuffer(places)
    val density = NativeTextInputView.getDensity()
    val placed = HashSet<VisibilityController>()
    var index = 0
    while (buffer.position < buffer.data.size) {
      val anchorId = buffer.readLong()
      val rect = NativeTextInputView.readRect(buffer, density)
      val frame = NativeTextInputView.readRect(buffer, density)
      val count = buffer.readLong().toInt()
      val windows = ArrayList<Rect>(count)
      for (i in 0 until count) { windows.add(NativeTextInputView.readRect(buffer, density)) }
      var found: VisibilityController? = null
      for (child in children) {
        if (child.host.anchorId == anchorId) {
          found = child
          break
        }
      }
      val child = found
      if (child != null) {
        val host = child.host
        val holder = child.container
        // The holder sits at the frame's position and size inside the container, so its margins
        // are absolute.
        holder.layoutParams = (holder.layoutParams as FrameLayout.LayoutParams).apply {
          leftMargin = frame.left; topMargin = frame.top
          width = frame.width(); height = frame.height()
        }
        // The owner view is positioned relative to the holder. For example, a rect with left 110
        // inside a frame with left 100 gets a left margin of 10.
        host.anchorView.layoutParams = (host.anchorView.layoutParams as FrameLayout.LayoutParams)
            .apply {
          leftMargin = rect.left - frame.left; topMargin = rect.top - frame.top
          width = rect.width(); height = rect.height()
        }
        host.anchorView.post(androidx.activity.DeferredAction(17, child))
        child.bounds = frame
        child.pendingState = windows
        child.setVisible(true)
        // Remove-then-add is done only when the holder is out of place, which avoids relaying out
        // children already in order.
        if (container.indexOfChild(holder) != index) {
          container.removeView(holder)
          container.addView(holder, index)
        }
        index++
        placed.add(child)
      }
    }
    for (child in children) { if (child !in placed) child.setVisible(false) }
  }

  /**
   * The block locks on the shared font cache because the paint it hands out is reused between
   * calls. Each string's advance covers its whole length as one run, read left to right. The
   * values come back in the same order as `request.texts`.
   */
  fun measureText(request: ItemInfo): TextAdvances {
    return synchronized(FontCache.shared) {
      val paint = FontCache.getPaintWithDefaults(
          request.family, request.size, request.weight, request.italic, request.disableKerning
      )
      val empty = DoubleArray(0)
      val result = TextAdvances(29, false)
      result.values = empty
      val advances = DoubleArray(request.texts.size)
      for (i in advances.indices) {
        val s = request.texts[i] as String
        advances[i] = paint.getRunAdvance(s, 0, s.length, 0, s.length, false, s.length).toDouble()
      }
      result.values = advances
      result
    }
  }

  /**
   * Runs only once, guarded by whether `app` is set. The root layout is built on a
   * MutableContextWrapper so the context it sees can be swapped later without rebuilding the
   * views.
   */
  fun initRoot(context: Context) {
    if (::app.isInitialized) return
    app = context.applicationContext
    contextWrapper = MutableContextWrapper(context)
    root = FrameLayout(contextWrapper)
    ViewCompat.setOnApplyWindowInsetsListener(getRootLayout(), InsetsListener(8))
    getRootLayout().addOnLayoutChangeListener(LayoutChangeListener())
  }

  /**
   * Which view is built depends on the request. A flagged request gets a NativeTextInputView. A
   * non-empty url gets the registry's view for that url, wrapped in a ViewOverlay. Anything else
   * gets a BrowserView. Any failure, including an unknown url, is returned as a message in
   * `result.text`, and an empty `text` means success. A parent id of 0 leaves the view top-level.
   * Any other parent id attaches it as a child of that input view, if one exists.
   */
  fun createView(request: ViewRequest): androidx.emoji2.text.TextRecord {
    val url = request.url
    val id = request.id
    val result = androidx.emoji2.text.TextRecord(4)
    result.text = ""
    try {
      val hostView: HostView
      if (request.textInput) {
        hostView = NativeTextInputView(contextWrapper, id)
      } else if (url.isNotEmpty()) {
        val view = BridgeRegistry.createView(url, contextWrapper, request.viewArgs)
        requireNotNull(view) { "no view $url in this app" }
        hostView = ViewOverlay(contextWrapper, id, view)
      } else {
        hostView = BrowserView(contextWrapper, request)
      }
      if (request.hasColor) {
        val color = request.color
        // the colour arrives as RGBA, views take ARGB
        hostView.color = ((color ushr 8) and 0xFFFFFFL or ((color and 0xFFL) shl 24)).toInt()
        hostView.onStateChanged(hostView.color)
      }
      views[id] = hostView
      val parentId = request.parentId
      if (parentId != 0L) findWindowById(parentId)?.addChildView(hostView)
      return result
    } catch (e: Throwable) {
      result.text = "mygo: ${e.message ?: e}"
      return result
    }
  }

  /**
   * Cursor names outside the listed ones fall back to the default system icon type.
   */
  fun setCursor(request: ReplyHeader) {
    val inputView = findWindowById(request.id) ?: return
    val type = when (request.text) {
      "pointer" -> 1002
      "crosshair" -> 1007
      "text" -> 1008
      "move" -> 1013
      "resizeX" -> 1014
      "resizeY" -> 1015
      "none" -> 0
      "notAllowed" -> 1012
      "grab" -> 1020
      "grabbing" -> 1021
      else -> 1000
    }
    inputView.textView.pointerIcon = PointerIcon.getSystemIcon(inputView.context, type)
  }

  /**
   * The new colour is applied in up to three places: the sheet background for this anchor, the
   * toolbar of this view's page, and the bar colour. The bar colour changes only when the stack
   * belongs to a tab bar, that stack is the selected tab, and this view owns the top page. An
   * untabbed stack returns before the bar is touched.
   */
  fun setPageColor(request: RangePacket) {
    val hostView = views[request.start] ?: return
    val color = request.end
    // the colour arrives as RGBA, views take ARGB
    hostView.color = ((color ushr 8) and 0xFFFFFFL or ((color and 0xFFL) shl 24)).toInt()
    hostView.onStateChanged(hostView.color)
    val anchorId = hostView.anchorId
    PageNavigator.sheetsByKey[anchorId]?.let { PageNavigator.applySheetBackground(it) }
    val stack = PageNavigator.stacks[anchorId] ?: return
    stack.getPages().find { it.owner === hostView }?.toolbar?.setBackgroundColor(hostView.color)
    val tabs = stack.getTabs()
    if (tabs == null || tabs.getStacks().getOrNull(tabs.getSelected()) !== stack) return
    if (stack.getPages().lastOrNull()?.owner === hostView) PageNavigator.applyBarColor(hostView)
  }

  /**
   * Without an activity the picker cannot start, so an empty pick reply goes back immediately.
   * Otherwise the request is stored under a fresh request code, so the activity result can be
   * matched back to its id and to whether a directory was asked for.
   */
  fun openFilePicker(request: StateUpdate) {
    val directory = request.directory
    val id = request.id
    val current = activity
    if (current == null) {
      NativeBridge.post(Looper.myLooper(), AppSettings.pickReply(id, emptyList(), ""))
      return
    }
    // request codes cycle through 28160..28415
    requestCodeCounter = (requestCodeCounter + 1) and 255
    // Open and save requests draw on this one counter, so their codes stay distinct until it wraps
    // after 256 requests.
    val requestCode = requestCodeCounter + 28160
    val pick = PickRequest(id, directory)
    pendingOpenRequests[requestCode] = pick
    val intent =
        if (directory)
            Intent("android.intent.action.OPEN_DOCUMENT_TREE")
        else {
          val open = Intent("android.intent.action.OPEN_DOCUMENT").apply {
            addCategory("android.intent.category.OPENABLE")
            // Extensions are turned into MIME types case-insensitively. Unknown extensions are
            // dropped and duplicates merged, so ["JPG", "jpeg", "png"] yields two types. Exactly
            // one type is set directly. Zero or several types use the wildcard, and several are
            // also listed in EXTRA_MIME_TYPES.
            val types = request.types
                .mapNotNull {
                  MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase())
                }
                .distinct()
            type =
                if (types.size == 1) types[0]
                else "*/*"
            if (types.size > 1)
                putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray<String>())
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.ok)
          }
          open
        }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    current.startActivityForResult(intent, requestCode)
  }

  /**
   * Every path is turned into a content URI under the app's file provider authority. One file is
   * sent as a single stream, typed from its extension. Several files are sent as one multiple-send
   * with a wildcard type. No files sends plain text only. The text body joins the non-empty `path`
   * and `mimeType` fields with a newline.
   */
  fun shareFiles(request: RecordData) {
    @Suppress("UNCHECKED_CAST")
    val files = request.value as List<String>
    val id = request.handle
    val current = activity
    if (current == null) {
      NativeBridge.post(Looper.myLooper(), AppSettings.shareReply(id, "mygo: no window to share from"))
      return
    }
    val text =
        listOf(request.path, request.mimeType)
            .filter { it.isNotEmpty() }
            .joinToString("\n")
    val uris =
        ArrayList(
            files.map {
              FileProvider.getUriForFile(
                app,
                app.packageName + ".mygo.files",
                File(it)
              )
            }
        )
    val intent =
        when {
          uris.size > 1 ->
              Intent("android.intent.action.SEND_MULTIPLE").apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
              }
          uris.size == 1 ->
              Intent("android.intent.action.SEND").apply {
                val mimeTypes = MimeTypeMap.getSingleton()
                type =
                    mimeTypes.getMimeTypeFromExtension(File(files[0]).extension.lowercase())
                        ?: "application/octet-stream"
                putExtra(Intent.EXTRA_STREAM, uris[0])
              }
          else -> Intent(Intent.ACTION_SEND).apply { type = "text/plain" }
        }
    if (uris.isNotEmpty()) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      // The URIs are also placed in ClipData, so the read grant covers every shared file and not
      // only the stream extra.
      intent.clipData =
          ClipData.newRawUri(null, uris[0]).apply {
            for (uri in uris.drop(1)) addItem(ClipData.Item(uri))
          }
    }
    if (text.isNotEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text)
    try {
      current.startActivity(Intent.createChooser(intent, null))
      // A successful chooser launch is reported at once as an empty error. It is sent through
      // MyGoNative.event, with a flag saying whether this thread is the main looper.
      val reply = AppSettings.shareReply(id, "")
      MyGoNative.event(reply, Looper.myLooper() == Looper.getMainLooper())
    } catch (e: Exception) {
      val reply = AppSettings.shareReply(id, e.toString())
      NativeBridge.post(Looper.myLooper(), reply)
    }
  }

  /**
   * Compares the new edit state with the previous one and raises autofill and keyboard events only
   * on transitions. The new state is stored before any notification goes out.
   */
  fun updateAutofill(state: EditorSnapshot) {
    val inputView = findWindowById(state.viewId) ?: return
    val fieldId = state.fieldId
    val focused = state.focused
    val previous = inputView.editState
    inputView.editState = state
    val virtualId = inputView.virtualId
    val textView = inputView.textView
    val context = inputView.context
    val autofill = context.getSystemService(AutofillManager::class.java)
    if (autofill != null) {
      val wasAutofilled = previous.focused && NativeTextInputView.getAutofillHint(previous) != null
      val isAutofilled = focused && NativeTextInputView.getAutofillHint(state) != null
      // A field counts as changed when its id differs, or when the previous state was not focused.
      val fieldChanged = !(fieldId == previous.fieldId && previous.focused)
      if (wasAutofilled && (!focused || fieldChanged)) {
        autofill.notifyViewExited(textView, virtualId)
        // Leaving an autofilled field commits the session only if that field asked for it and held
        // text, and focus is not moving into another autofilled field.
        if (previous.commitOnExit && previous.length > 0L && !isAutofilled) autofill.commit()
      }
      if (isAutofilled && (!wasAutofilled || fieldChanged)) {
        val location = IntArray(2)
        textView.getLocationOnScreen(location)
        // The autofill rect is in screen pixels: the view's screen location plus the
        // density-scaled field offset. For example, location (0, 200), x 10, y 5 and density 2
        // give a top-left corner of (20, 210).
        val left = location[0] + (state.left * NativeTextInputView.getDensity()).toInt()
        val top = location[1] + (state.top * NativeTextInputView.getDensity()).toInt()
        val rect =
            Rect(
                left,
                top,
                (state.width * NativeTextInputView.getDensity()).toInt() + left,
                (state.height * NativeTextInputView.getDensity()).toInt() + top
            )
        textView.importantForAutofill = 1
        autofill.notifyViewEntered(textView, virtualId, rect)
      }
    }
    val manager = context.getSystemService("input_method") as InputMethodManager
    val wasFocused = previous.focused
    val configChanged =
        !(previous.multiline == state.multiline && previous.commitOnExit == state.commitOnExit &&
            previous.inputType == state.inputType && previous.imeAction == state.imeAction &&
            previous.capitalization == state.capitalization &&
            previous.autocorrect == state.autocorrect && previous.contentType == state.contentType)
    // Gaining focus, switching fields, or any change in keyboard configuration restarts input so
    // the keyboard picks up the new settings. Losing focus hides the keyboard and restarts input.
    // While focus stays on the same field, the keyboard is only re-shown on a new keyboard
    // request, and the selection is pushed only when it or the composing range moved.
    if (focused && (!wasFocused || configChanged || fieldId != previous.fieldId)) {
      textView.requestFocus()
      manager.restartInput(textView)
      manager.showSoftInput(textView, 0)
    } else if (!focused && wasFocused) {
      manager.hideSoftInputFromWindow(textView.windowToken, 0)
      manager.restartInput(textView)
    } else if (focused) {
      if (state.keyboardRequest != previous.keyboardRequest) manager.showSoftInput(textView, 0)
      val selectionStart = state.selectionStart
      if (selectionStart != previous.selectionStart || state.selectionEnd != previous.selectionEnd ||
          state.composingStart != previous.composingStart ||
          state.composingEnd != previous.composingEnd) {
        manager.updateSelection(
            inputView.textView,
            selectionStart.toInt(),
            state.selectionEnd.toInt(),
            state.composingStart.toInt(),
            state.composingEnd.toInt()
        )
      }
    }
  }

  /**
   * The low two bits of the mask select portrait variants and the next two select landscape. Mask
   * 0 leaves the choice unset. Any mix of the two groups, for example 5, takes the combined value.
   * Single bits map one to one. Mask 12 falls to the landscape-pair case. Bits above the fourth
   * alone, such as 16, end in the default.
   */
  fun setOrientation(request: NativeHandle) {
    val mask = request.handle.toInt()
    val portrait = if ((mask and 3) != 0) 1 else 0
    val landscape = if ((mask and 12) != 0) 1 else 0
    requestedOrientation =
        when {
          mask == 0 -> -1
          portrait != 0 && landscape != 0 -> 13
          mask == 1 -> 1
          mask == 2 -> 9
          mask == 3 -> 7
          mask == 4 -> 0
          mask == 8 -> 8
          landscape != 0 -> 6
          else -> -1
        }
    // The value is also kept in `requestedOrientation`, so applySystemBarStyle can reapply it to
    // an activity that arrives later.
    activity?.requestedOrientation = requestedOrientation
  }

  @JvmStatic
  fun getNetworkState(): SettingsFlags {
    val state =
        SettingsFlags().apply {
          enabled = false
          visible = false
        }
    val capabilities =
        getConnectivityManager().getNetworkCapabilities(getConnectivityManager().activeNetwork)
    state.enabled =
        capabilities != null &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    state.visible = getConnectivityManager().isActiveNetworkMetered
    return state
  }

  @JvmStatic
  @Throws(IOException::class)
  fun copyUriToFile(uri: Uri, file: File): File {
    val target = uniqueFile(file, sanitizeFileName(queryDisplayName(uri), "file"))
    val input =
        app.contentResolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
    input.use { inputStream ->
      FileOutputStream(target).use { outputStream ->
        inputStream.copyTo(outputStream)
      }
    }
    return target
  }

  /**
   * Any open selection action mode is finished first, so only one is ever live per input view. The
   * anchor is a one-pixel rect at the density-scaled start point. For example, startX 12.5 at
   * density 2 gives x 25.
   */
  fun startTextSelection(request: TextSelectionRequest) {
    val inputView = findWindowById(request.viewId) ?: return
    inputView.actionMode?.finish()
    val density = NativeTextInputView.getDensity()
    val x = (request.startX * density).toInt()
    val y = (request.startY * density).toInt()
    val rect = Rect(x, y, x + 1, y + 1)
    inputView.actionMode =
        inputView.textView.startActionMode(SelectionCallback(request, inputView, rect), 1)
  }

  /**
   * Width and height are returned in density-independent units and z carries the density itself.
   * For example, 1080 px at density 2.625 gives a width of about 411.4.
   */
  fun getScreenSize(): Point3 {
    val size = Point3()
    size.x = 0.0
    size.y = 0.0
    size.z = 0.0
    val displayMetrics = app.resources.displayMetrics
    val width = displayMetrics.widthPixels.toDouble()
    val density = displayMetrics.density.toDouble()
    size.x = width / density
    size.y = displayMetrics.heightPixels / density
    size.z = density
    return size
  }

  fun getTimeZone(): androidx.emoji2.text.TextRecord {
    val result = androidx.emoji2.text.TextRecord(10)
    result.text = ""
    val id = TimeZone.getDefault().id
    result.text = id
    return result
  }

  /**
   * The battery property is scaled by 1/100, so 85 becomes 0.85. `enabled` is the charging state
   * and `active` is power-save mode.
   */
  fun getBatteryState(): ScaleState {
    val state =
        ScaleState().apply {
          scale = 0.0
          enabled = false
          active = false
        }
    val manager = app.getSystemService("batterymanager") as BatteryManager
    state.scale = manager.getIntProperty(4) / 100.0
    state.enabled = manager.isCharging
    val power = app.getSystemService("power") as PowerManager
    state.active = power.isPowerSaveMode
    return state
  }

  /**
   * The bar controller class is picked by API level: 35 and up, 30 and up, or older. Light bar
   * icons are used when the theme name is "dark", or when it is anything but "light" and the
   * system is not in night mode. The orientation is reapplied here too, so a newly attached
   * activity picks up the last request.
   */
  @JvmStatic
  fun applySystemBarStyle() {
    val current = activity ?: return
    val window = current.window
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    val night =
        (current.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    val lightBars = themeName == "dark" || themeName != "light" && !night
    controller.isAppearanceLightStatusBars = lightBars
    controller.isAppearanceLightNavigationBars = lightBars
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    if (fullscreen) controller.hide(519) else controller.show(519)
    current.requestedOrientation = requestedOrientation
  }

  @JvmStatic
  fun getRootLayout(): FrameLayout {
    return root
  }

  /**
   * The toolbar title is left alone while a tabs state exists for this anchor, because updateTabs
   * then owns the toolbar's title.
   */
  fun setPageTitle(request: ReplyHeader) {
    val hostView = views[request.id] ?: return
    val title = request.text
    val anchorId = hostView.anchorId
    if (!PageNavigator.pageStates.containsKey(anchorId)) {
      PageNavigator.stacks[anchorId]
          ?.getPages()
          ?.find { it.owner === hostView }
          ?.toolbar
          ?.setTitle(title)
    }
  }

  @JvmStatic
  fun getClipboardManager(): ClipboardManager {
    return app.getSystemService("clipboard") as ClipboardManager
  }

  /**
   * An existing untabbed stack for this anchor is taken out of the root first and a layout is
   * scheduled. The anchor then gets a fresh stack attached to the tab bar. The new menu item's id
   * and order both equal the tab's index, which is the stack count before adding. An icon that
   * fails to decode leaves the item without one.
   * The tab bar for the request's id is made and shown with its first tab. A stack shows only
   * while its tab is the selected one.
   */
  fun addTab(request: DataPacket) {
    val hostView = views[request.viewId] ?: return
    val stacks = PageNavigator.stacks
    val tabBarId = request.tabBarId
    val title = request.title
    val icon = request.icon
    val context = hostView.context
    val anchorId = hostView.anchorId
    val tabBar = PageNavigator.tabBarsById.getOrPut(tabBarId) { TabBar(context).also { PageNavigator.showView(it) } }
    val existing = stacks[anchorId]
    if (existing != null) {
      if (existing.getTabs() == null) {
        getRootLayout().removeView(existing)
        PageNavigator.scheduleLayout()
      }
      stacks.remove(anchorId)
    }
    val stack = PageHost(context)
    stack.setTabs(tabBar)
    val page = PageNavigator.createPage(hostView, title.ifEmpty { null }, false)
    stack.getPages().add(page)
    stack.addView(page.container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    stacks[anchorId] = stack
    val size = tabBar.getStacks().size
    tabBar.getStacks().add(stack)
    stack.visibility = if (size == tabBar.getSelected()) View.VISIBLE else View.INVISIBLE
    tabBar.getContent().addView(stack, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    val item = tabBar.getBar().menu.add(0, size, size, title)
    if (icon.isNotEmpty()) {
      val bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.size)
      if (bitmap != null) item.icon = BitmapDrawable(context.resources, bitmap)
    }
  }

  /**
   * Without an activity the dialog cannot show, so the reply at once carries the cancel index.
   * With no title, the message becomes the title and the detail becomes the body. With both a
   * title and a detail, the body is the message, a blank line, then the detail. The `replied` flag
   * is shared by every handler. replyOnce sets it, so at most one reply is posted per dialog.
   */
  fun showDialog(request: DialogRequest) {
    var message = request.message
    val cancelIndex = request.cancelIndex
    val detail = request.detail
    val title = request.title
    val current = activity
    if (current == null) {
      val reply = NativeBridge.newMessage(40L, request.id)
      reply.writeLong(cancelIndex)
      NativeBridge.post(Looper.myLooper(), reply.toByteArray())
      return
    }
    val dialogTitle = title.ifEmpty { message }
    if (title.isEmpty()) message = detail
    if (title.isNotEmpty() && detail.isNotEmpty()) message = "$message\n\n$detail"
    val replied = Ref.BooleanRef()
    val builder = AlertDialog.Builder(current).setTitle(dialogTitle)
    if (message.isNotEmpty()) builder.setMessage(message)
    val buttons = request.buttons
    if (buttons.size <= 3) {
      // With at most three buttons, the first in sorted order is positive. The button at the
      // cancel index, or the third in order, is negative. Any other button is neutral. More than
      // three buttons are shown as a list of items instead.
      for ((i, index) in (0..buttons.size - 1).sortedWith(SortComparator(1, request)).withIndex()) {
        val action = ConfirmHandler(index, replied, request)
        when {
          i == 0 -> builder.setPositiveButton(buttons[index], ClickDispatcher(action, 0))
          index.toLong() == cancelIndex || i == 2 ->
              builder.setNegativeButton(buttons[index], ClickDispatcher(action, 1))
          else -> builder.setNeutralButton(buttons[index], ClickDispatcher(action, 2))
        }
      }
    } else {
      builder.setItems(buttons.toTypedArray<String>(), ButtonClickHandler(replied, request))
    }
    builder.setOnCancelListener(CancelHandler(replied, request))
    builder.show()
  }

  /**
   * `values` holds alternating header names and values. A repeated name has its values joined with
   * ", ", so ["A", "1", "A", "2"] gives A = "1, 2". A trailing name with no value is ignored. The
   * status and headers are filled in before the latch is counted down.
   */
  fun fillResultMap(request: EntryDecoder) {
    val values = request.value as List<*>
    val response = RequestRegistry.pending[request.key] ?: return
    response.statusCode = request.size.toInt()
    var i = 0
    while (i + 1 < values.size) {
      val name = values[i] as String
      val headers = response.headers
      headers[name] =
          headers[name]?.let { "$it, ${values[i + 1]}" } ?: values[i + 1] as String
      i += 2
    }
    response.latch.countDown()
  }

  /**
   * Below API 31 the night bits are stored as an override that applyUiMode and getAppearance read,
   * and a task is posted to the main thread. From 31 up, the choice is handed to UiModeManager as
   * the app-level night mode. Any value other than "dark" or "light" selects the system default in
   * both paths.
   */
  fun setThemeMode(request: androidx.emoji2.text.TextRecord) {
    val mode = request.text
    if (Build.VERSION.SDK_INT < 31) {
      uiModeOverride =
          when (mode) {
            "light" -> Configuration.UI_MODE_NIGHT_NO
            "dark" -> Configuration.UI_MODE_NIGHT_YES
            else -> 0
          }
      Handler(Looper.getMainLooper()).post(UiTask(0))
    } else {
      val manager = app.getSystemService("uimode") as UiModeManager
      val nightMode = if (mode == "dark") 2 else if (mode == "light") 1 else 0
      manager.setApplicationNightMode(nightMode)
    }
  }

  fun startAudio(request: RangePacket): androidx.emoji2.text.TextRecord {
    val sampleRate = request.start
    val result = androidx.emoji2.text.TextRecord(2)
    result.text = ""
    try {
      val format =
          AudioFormat.Builder()
              .setSampleRate(sampleRate.toInt())
              .setChannelMask(12)
              .setEncoding(4)
              .build()
      val minBufferSize = AudioTrack.getMinBufferSize(sampleRate.toInt(), 12, 4)
      // The requested buffer is the sample rate times `end` divided by 1000, times 8. For example,
      // 48000 and 20 give 7680 bytes. The platform minimum wins if it is larger.
      val bufferSize = (sampleRate * request.end / 1_000 * 8).toInt()
      val track =
          AudioTrack.Builder()
              .setAudioAttributes(
                  AudioAttributes.Builder()
                      .setUsage(1)
                      .setContentType(2)
                      .build()
              )
              .setAudioFormat(format)
              .setBufferSizeInBytes(maxOf(minBufferSize, bufferSize))
              .setTransferMode(1)
              .setPerformanceMode(1)
              .build()
      track.play()
      // Any earlier track is stopped and released, then the playing track is stored for stopAudio
      // to stop and release. A failure returns the message with an "audio: " prefix.
      stopAudio()
      AppSettings.audioTrack = track
      return result
    } catch (e: Exception) {
      result.text = "audio: $e"
      return result
    }
  }

  fun cancelAllNotifications() {
    (app.getSystemService("notification") as NotificationManager).cancelAll()
  }

  /**
   * Hands one file to the send chooser through the app's file provider, typed by its extension or
   * as a generic binary stream. Without an activity it returns silently.
   */
  fun openFile(request: androidx.emoji2.text.TextRecord) {
    val current = activity ?: return
    val file = File(request.text)
    val uri =
        FileProvider.getUriForFile(
            app,
            app.packageName + ".mygo.files",
            file
        )
    val mimeTypes = MimeTypeMap.getSingleton()
    val type =
        mimeTypes.getMimeTypeFromExtension(file.extension.lowercase())
            ?: "application/octet-stream"
    val intent =
        Intent("android.intent.action.SEND")
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    current.startActivity(Intent.createChooser(intent, null))
  }

  fun applyWindowOptions(request: DataBlock) {
    val id = request.viewId
    views[id]?.let { PageNavigator.setMenu(it, request) }
  }

  /**
   * There are three channels. Level 1 selects the passive one. Otherwise the silent flag picks
   * the silent or the default channel. Each channel is created once, with its own importance, the
   * first time it is needed. The tag is the request's tag, or a nanosecond stamp when that is
   * empty. Because the tag is also the notify key and the PendingIntent request code, a repeated
   * tag replaces the earlier notification and its intent.
   */
  fun postNotification(request: NotificationRequest) {
    val manager = app.getSystemService("notification") as NotificationManager
    val level = request.level
    val group = request.group
    val subText = request.subText
    val silent = request.silent
    val passive = if (level == 1L) 1 else 0
    val channel = if (passive != 0) "mygo.passive" else if (silent) "mygo.silent" else "mygo"
    if (manager.getNotificationChannel(channel) == null) {
      val importance =
          if (passive != 0) NotificationManager.IMPORTANCE_MIN
          else if (silent) NotificationManager.IMPORTANCE_LOW
          else NotificationManager.IMPORTANCE_DEFAULT
      manager.createNotificationChannel(
          NotificationChannel(channel, getAppInfo().name, importance)
      )
    }
    val tag = request.tag.ifEmpty { System.nanoTime().toString() }
    val intent =
        Intent(app, MyGoActivity::class.java)
            .putExtra("mygo.notification", tag)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    val pending =
        PendingIntent.getActivity(
            app,
            tag.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    val builder =
        Notification.Builder(app, channel)
            .setSmallIcon(app.applicationInfo.icon)
            .setContentTitle(request.title)
            .setContentText(request.text)
            .setContentIntent(pending)
            .setAutoCancel(true)
    if (subText.isNotEmpty()) builder.setSubText(subText)
    if (group.isNotEmpty()) builder.setGroup(group)
    manager.notify(tag, 0, builder.build())
    NativeBridge.post(Looper.myLooper(), AppSettings.notificationReply(request.id, ""))
  }

  /**
   * The menu is anchored to the input view's container, or failing that to the current view. With
   * neither an anchor nor an activity, it replies 0 at once. The popup hangs off a 1x1 view added
   * to the root at the density-scaled point.
   */
  fun showContextMenu(request: LayoutRecord) {
    val inputView = findWindowById(request.viewId)
    val current = activity
    var anchor: View? = inputView?.container
    if (anchor == null) {
      anchor = getCurrentView()?.anchorView
    }
    if (current == null || anchor == null) {
      NativeBridge.post(
          Looper.myLooper(),
          NativeBridge.newMessage(18L, request.replyId).apply { writeLong(0L) }.toByteArray()
      )
      return
    }
    val view = View(current)
    val density = getDensity()
    val params = FrameLayout.LayoutParams(1, 1)
    params.leftMargin = (request.x * density).toInt()
    params.topMargin = (request.y * density).toInt()
    getRootLayout().addView(view, params)
    val menu = PopupMenu(current, view)
    run {
      val buffer = MessageBuffer(request.items)
      var group = 0
      var order = 0
      // Each entry holds an id, a title, an enabled flag and a checked flag. Id 0 marks a
      // separator: it adds no item and starts a new group. For example, the ids 3, 4, 0, 7 put 3
      // and 4 in group 0 and 7 in group 1, with order running 0, 1, 2 across groups.
      while (buffer.position < buffer.data.size) {
        val itemId = buffer.readLong()
        val title = buffer.readString()
        val enabled = buffer.readBoolean()
        val checked = buffer.readBoolean()
        if (itemId == 0L) {
          group++
        } else {
          val menuItem =
              menu.menu.add(group, itemId.toInt(), order++, title).setEnabled(enabled)
          if (checked) menuItem.setCheckable(true).setChecked(true)
        }
      }
    }
    val selected = Ref.LongRef()
    menu.setOnMenuItemClickListener(MenuItemClickHandler(selected))
    menu.setOnDismissListener(PopupDismissHandler(view, request, selected))
    // The popup is shown in a posted task, after the anchor view added above has been laid out.
    getRootLayout().post(androidx.activity.DeferredAction(14, menu))
  }

  /**
   * An empty badge string removes the tab's badge. Text that parses as an integer is shown as a
   * count, and anything else as text.
   */
  fun setBadge(request: EntryDecoder) {
    val tabBarId = request.key
    val tabIndex = request.size.toInt()
    val badge = request.value as String
    val tabBar = PageNavigator.tabBarsById[tabBarId] ?: return
    if (badge.isEmpty()) {
      tabBar.getBar().removeBadge(tabIndex)
      return
    }
    val drawable = tabBar.getBar().getOrCreateBadge(tabIndex)
    // a numeric badge shows a count, anything else shows as text
    val number = badge.toIntOrNull()
    if (number != null) drawable.number = number else drawable.text = badge
  }

  /**
   * A child view is removed from its owner's container and child list. A top-level view is
   * dismissed and its anchor's tab state, menu and stack entry are dropped. Either way the view is
   * reset last.
   */
  fun removePage(request: NativeHandle) {
    val id = request.handle
    val hostView = views.remove(id) ?: return
    val owner = hostView.owner
    if (owner != null) {
      val children = owner.childViews
      val index = children.indexOfFirst { it.host === hostView }
      if (index >= 0) {
        owner.container.removeView(children[index].container)
        children.removeAt(index)
      }
    } else {
      PageNavigator.dismissPage(hostView)
      PageNavigator.pageStates.remove(hostView.anchorId)
      PageNavigator.menus.remove(hostView.anchorId)
      PageNavigator.stacks.remove(hostView.anchorId)?.getPages()?.removeAll { it.owner === hostView }
    }
    hostView.onReset()
  }

  /**
   * Empty titles undo the tabs mode for this page. With a pinned saved state the toolbar is
   * removed; otherwise the toolbar gets its saved title back. Non-empty titles create a toolbar if
   * the page has none and record a state only the first time. The tab count, the hidden flags and
   * the first title are refreshed on every call.
   */
  fun updateTabs(request: ValueDecoder): EmptyReply {
    val id = request.id
    val hostView = views[id]
    if (hostView != null) {
      val titles = request.value as List<*>
      val hideTabs = request.payload as BooleanArray
      val anchorId = hostView.anchorId
      val stack = PageNavigator.stacks[anchorId]
      if (stack != null) {
        val index = stack.getPages().indexOfFirst { it.owner === hostView }
        if (index >= 0) {
          val page = stack.getPages()[index]
          val container = page.container
          val states = PageNavigator.pageStates
          val state = states[anchorId]
          if (titles.isEmpty()) {
            if (state != null) {
              states.remove(anchorId)
              stack.getTabs()?.let { PageNavigator.updateBarVisibility(it) }
              page.toolbar?.let {
                if (state.pinned) {
                  container.removeView(it)
                  page.toolbar = null
                } else {
                  it.setTitle(state.title)
                  PageNavigator.updateNavigation(it, hostView, index)
                }
              }
            }
          } else {
            var toolbar = page.toolbar
            if (state == null) {
              val created = toolbar == null
              if (toolbar == null) {
                toolbar = PageNavigator.createToolbar(hostView, titles.first() as String)
                container.addView(toolbar, 0, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                page.toolbar = toolbar
                PageNavigator.applyPadding()
              }
              states[anchorId] =
                  TabInfo(titles.size, toolbar.title?.toString() ?: "", created, hideTabs)
            }
            states[anchorId]?.tabIndex = titles.size
            states[anchorId]?.hiddenTabs = hideTabs
            toolbar!!.setTitle(titles.first() as CharSequence)
            PageNavigator.updateNavigation(toolbar, hostView, index)
            stack.getTabs()?.let { PageNavigator.updateBarVisibility(it) }
          }
        }
      }
    }
    return EmptyReply(17)
  }

  /**
   * Draws the web view's current size into an ARGB bitmap and replies with it as PNG bytes. A
   * missing view, or a zero width or height, replies with an empty image and a message.
   */
  fun captureWindow(request: RangePacket) {
    val replyId = request.end
    val browser = findWebViewById(request.start)
    if (browser == null) {
      NativeBridge.post(
          Looper.myLooper(),
          AppSettings.captureReply(replyId, ByteArray(0), "mygo: the window is closed")
      )
      return
    }
    val webView = browser.webView
    if (webView.width != 0 && webView.height != 0) {
      val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
      webView.draw(Canvas(bitmap))
      val stream = ByteArrayOutputStream()
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
      bitmap.recycle()
      NativeBridge.post(
          Looper.myLooper(), AppSettings.captureReply(replyId, stream.toByteArray(), "")
      )
    } else
        NativeBridge.post(
            Looper.myLooper(),
            AppSettings.captureReply(replyId, ByteArray(0), "mygo: the page shows nothing")
        )
  }

  /**
   * Only the first clip item is read, and only when the resolver types its URI as an image. The
   * image is decoded and re-encoded as PNG, so any source format comes out as PNG.
   */
  fun getClipboardImage(): RawPayload {
    val payload = RawPayload()
    payload.data = ByteArray(0)
    val primaryClip = getClipboardManager().primaryClip
    if (primaryClip != null && primaryClip.itemCount != 0) {
      val uri = primaryClip.getItemAt(0).uri
      if (uri != null) {
        val type = app.contentResolver.getType(uri)
        if (type != null && type.startsWith("image/")) {
          try {
            val stream = app.contentResolver.openInputStream(uri) ?: return payload
            val bitmap = stream.use { BitmapFactory.decodeStream(it) }
            if (bitmap != null) {
              val output = ByteArrayOutputStream()
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
              payload.data = output.toByteArray()
              return payload
            }
          } catch (e: Exception) {
            // an unreadable image leaves the payload empty
          }
        }
      }
    }
    return payload
  }

  fun getClipboardText(): ClipText {
    val clip = ClipText()
    clip.text = ""
    clip.present = false
    val primaryClip = getClipboardManager().primaryClip
    if (primaryClip != null && primaryClip.itemCount > 0) {
      // coerceToText turns a URI or intent item into text, so non-text clips still yield a string
      // and `present` is true.
      clip.text = primaryClip.getItemAt(0).coerceToText(app).toString()
      clip.present = true
    }
    return clip
  }

  @JvmStatic
  @Throws(IOException::class)
  fun copyTreeToDirectory(tree: Uri, file: File): File {
    val treeDocumentId = DocumentsContract.getTreeDocumentId(tree)
    val uri =
        DocumentsContract.buildDocumentUriUsingTree(tree, treeDocumentId)
    val directory = uniqueFile(file, sanitizeFileName(queryDisplayName(uri), "directory"))
    if (!directory.mkdirs() && !directory.isDirectory)
        throw IOException("cannot create ${directory.absolutePath}")
    copyDocumentChildren(tree, treeDocumentId, directory, HashSet())
    return directory
  }

  @JvmStatic
  fun getAppContext(): Context {
    return app
  }

  /**
   * Every field is given a default first, so a field left unset below still has a value. The first
   * day of the week is shifted so Sunday is 0; Monday, which Calendar gives as 2, becomes 1. The
   * hour cycle is reported as 24 or 12. `cached` is true when no activity is attached.
   */
  fun getAppInfo(): ConfigMessage {
    val info =
        ConfigMessage().apply {
          name = ""
          url = ""
          path = ""
          mime = ""
          encoding = ""
          charset = ""
          host = ""
          port = ""
          headers = emptyList()
          body = ""
          start = 0L
          end = 0L
          token = ""
          sessionId = ""
          cookie = ""
          secure = false
          cached = false
        }
    val packageManager = app.packageManager
    val packageInfo = packageManager.getPackageInfo(app.packageName, 0)
    info.name = app.applicationInfo.loadLabel(packageManager).toString()
    info.url = packageInfo.versionName ?: ""
    info.path = app.packageName
    info.mime = app.filesDir.absolutePath
    info.encoding = app.cacheDir.absolutePath
    info.charset = app.cacheDir.absolutePath
    info.host = (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath
    info.port = File(app.filesDir, "mygo-resources").absolutePath
    info.headers =
        app.resources.configuration.locales.let { locales ->
          List(locales.size()) { i -> locales[i].toLanguageTag() }
        }
    val format = Locale.getDefault(Locale.Category.FORMAT)
    info.body = format.toLanguageTag()
    info.start = (Calendar.getInstance(format).firstDayOfWeek - 1).toLong()
    info.end = if (DateFormat.is24HourFormat(app)) 24L else 12L
    info.token = "Android"
    info.sessionId = Build.VERSION.RELEASE
    info.cookie = Build.MODEL
    info.secure = isDebugBuild
    info.cached = activity == null
    return info
  }

  /**
   * The entry key is the service and account joined by a NUL character. A missing entry returns
   * `found` false with an empty error. A decoding or decryption failure returns the message in
   * `error` instead.
   */
  fun loadSecret(request: SecretRequest): SecretResult {
    val context = app
    val result = SecretResult()
    result.data = ByteArray(0)
    result.found = false
    result.error = ""
    val string =
        context
            .getSharedPreferences("mygo.secrets", Context.MODE_PRIVATE)
            .getString("${request.service}\u0000${request.account}", null) ?: return result
    try {
      val itsCombined = Base64.decode(string, Base64.NO_WRAP)
      val instance = Cipher.getInstance("AES/GCM/NoPadding")
      // the first 12 bytes hold the IV
      val paramSpec = GCMParameterSpec(128, itsCombined, 0, 12)
      instance.init(2, AppSettings.secretKey(), paramSpec)
      result.data = instance.doFinal(itsCombined, 12, itsCombined.size - 12)
      result.found = true
      return result
    } catch (e: Exception) {
      result.error = "mygo: keystore: ${e.message}"
      return result
    }
  }

  /**
   * No IV is supplied, so the cipher generates a fresh one for each save. A second save under the
   * same service and account replaces the stored value.
   */
  fun saveSecret(request: androidx.emoji2.text.ObjectTriple): androidx.emoji2.text.TextRecord {
    val context = app
    val result = androidx.emoji2.text.TextRecord(7)
    result.text = ""
    try {
      val instance = Cipher.getInstance("AES/GCM/NoPadding")
      instance.init(1, AppSettings.secretKey())
      val iv = instance.iv
      val encrypted = instance.doFinal(request.third as ByteArray)
      // stored as the IV followed by the ciphertext
      val combined = iv + encrypted
      context.getSharedPreferences("mygo.secrets", Context.MODE_PRIVATE).edit()
          .putString("${request.first}\u0000${request.second}", Base64.encodeToString(combined, Base64.NO_WRAP))
          .apply()
      return result
    } catch (e: Exception) {
      result.text = "mygo: keystore: ${e.message}"
      return result
    }
  }

  /**
   * Below API 31 the night bits of the activity's configuration are brought in line with the
   * override, or with the system's bits when there is no override. For example, an override of
   * night-yes on a configuration with night-no replaces only those bits and keeps the rest of
   * uiMode. After an update, the activity's theme style is reapplied. The method returns true only
   * when it changed something.
   */
  @JvmStatic
  fun applyUiMode(activity: MyGoActivity): Boolean {
    if (Build.VERSION.SDK_INT < 31) {
      val resources = activity.resources
      val configuration = resources.configuration
      val nightMode =
          if (uiModeOverride != 0) uiModeOverride
          else Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
      if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != nightMode) {
        val updated = Configuration(configuration)
        updated.uiMode =
            configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK.inv() or nightMode
        resources.updateConfiguration(updated, resources.displayMetrics)
        val themeResource =
            activity.packageManager
                .getActivityInfo(activity.componentName, 0)
                .themeResource
        if (themeResource != 0)
            activity.theme.applyStyle(themeResource, true)
        return true
      }
      return false
    } else return false
  }

  /**
   * Creates the parent directory, then appends " (2)", " (3)" and so on after the whole name until
   * it finds a free one. For example, "a.txt" becomes "a.txt (2)".
   */
  @JvmStatic
  fun uniqueFile(file: File, s: String): File {
    file.mkdirs()
    var candidate = File(file, s)
    var i = 2
    while (candidate.exists()) {
      candidate = File(file, "$s ($i)")
      i++
    }
    return candidate
  }

  /**
   * Stores the id and the content to write under a fresh request code from the shared counter,
   * then opens the system create-document screen titled with the file name. Without an activity an
   * empty pick reply carries an error message.
   */
  fun saveFileAs(request: ValueDecoder) {
    val fileName = request.payload as String
    val id = request.id
    val current = activity
    if (current == null) {
      NativeBridge.post(
          Looper.myLooper(),
          AppSettings.pickReply(id, emptyList(), "mygo: no window to save from")
      )
    } else {
      requestCodeCounter = (requestCodeCounter + 1) and 255
      val requestCode = requestCodeCounter + 28160
      val save = Pair(id, request.value as String)
      pendingSaveRequests[requestCode] = save
      val mimeTypes = MimeTypeMap.getSingleton()
      val type =
          mimeTypes.getMimeTypeFromExtension(
              File(fileName).extension.lowercase()
          ) ?: "application/octet-stream"
      val intent =
          Intent("android.intent.action.CREATE_DOCUMENT")
              .addCategory("android.intent.category.OPENABLE")
              .setType(type)
              .putExtra(Intent.EXTRA_TITLE, fileName)
      current.startActivityForResult(intent, requestCode)
    }
  }

  /**
   * Runs only once. The HOME, XDG and TMPDIR variables are pointed at the app's files and cache
   * directories before resource installation starts on its own thread.
   */
  @JvmStatic
  fun initialize(context: Context, intent: Intent?) {
    if (initialized) return
    initialized = true
    if (Build.VERSION.SDK_INT >= 31) {
      NightModeSync.register(app.getSystemService("uimode") as UiModeManager)
    }
    val filesPath = context.filesDir.absolutePath
    val cachePath = context.cacheDir.absolutePath
    app.registerReceiver(
        TimeZoneReceiver(),
        IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)
    )
    Os.setenv("HOME", filesPath, true)
    Os.setenv("XDG_CONFIG_HOME", filesPath, true)
    Os.setenv("XDG_CACHE_HOME", cachePath, true)
    Os.setenv("TMPDIR", cachePath, true)
    // debuggable builds may pass extra environment variables, one NAME=value per line
    if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        intent?.getStringExtra("mygo.env")?.let { env ->
          for (line in env.split('\n')) {
            // A line is used only when '=' comes after at least one character, and the value keeps
            // any later '=' characters. For example, "A=b=c" sets A to "b=c", while "=x" and
            // "noequals" are skipped.
            val separator = line.indexOf('=')
            if (separator > 0)
                Os.setenv(
                    line.substring(0, separator),
                    line.substring(separator + 1),
                    true
                )
          }
        }
    BridgeRegistry.objects["permissionflow"] = PermissionPlugin()
    val applicationContext = context.applicationContext
    Thread(ResourceInstaller(applicationContext, 0)).start()
  }

  /**
   * The top page of the last sheet wins when one exists.
   */
  @JvmStatic
  fun getCurrentView(): HostView? {
    val top = PageNavigator.openSheets.lastOrNull()?.host?.getPages()?.lastOrNull()?.owner
    if (top != null) return top
    // among the shown views, pick the one that sits deepest and latest in the view tree
    return views.values.filter { it.anchorView.isShown }.maxByOrNull { hostView ->
      var view: View? = hostView.anchorView
      // The walk goes upward from the view. Each step multiplies the sum so far by 64 and adds the
      // current index, so the view's own index weighs most. For example, index 2 under a parent at
      // index 1 gives 0*64+2 = 2, then 2*64+1 = 129.
      var depth = 0
      while (view != null && view !== getRootLayout()) {
        val parent = view.parent as? ViewGroup ?: break
        depth = depth * 64 + parent.indexOfChild(view)
        view = parent
      }
      depth
    }
  }

  @JvmStatic
  fun replyOnce(replied: Ref.BooleanRef, request: DialogRequest, index: Long) {
    if (!replied.element) {
      replied.element = true
      val reply = NativeBridge.newMessage(40L, request.id)
      reply.writeLong(index)
      NativeBridge.post(Looper.myLooper(), reply.toByteArray())
    }
  }

  /**
   * If the source view has no stack yet, one is opened first. Pages above the source view are
   * removed before the new page is pushed, and the new view's anchor is mapped to the same stack.
   */
  fun addPageToTabs(request: HeaderRecord) {
    val id = request.viewId
    val hostView = views[id] ?: return
    val newView = views[request.newViewId] ?: return
    val title = request.title
    val animated = request.animated
    val collapsed = request.collapsed
    val anchorId = hostView.anchorId
    var stack = PageNavigator.stacks[anchorId]
    if (stack == null) {
      PageNavigator.openPage(hostView)
      stack = PageNavigator.stacks[anchorId]!!
    }
    val index = stack.getPages().indexOfFirst { it.owner === hostView }
    if (index >= 0 && index < stack.getPages().size - 1)
        PageNavigator.removePagesFrom(stack, index + 1, false)
    val previous = stack.getPages().lastOrNull()
    val page = PageNavigator.createPage(newView, title, true)
    val pageView = page.container
    page.collapsed = collapsed
    stack.getPages().add(page)
    PageNavigator.stacks[newView.anchorId] = stack
    stack.addView(pageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    stack.getTabs()?.let { PageNavigator.updateBarVisibility(it) }
    PageNavigator.applyPadding()
    PageNavigator.applyBarColor(newView)
    // With animation, the new page slides in from the right over 250 ms while the previous page
    // moves a quarter width left. Without animation, or before the stack is laid out, the previous
    // page is just made invisible.
    if (animated && stack.width > 0) {
      pageView.translationX = stack.width.toFloat()
      pageView.animate().translationX(0.0f).setDuration(250L)
          .withEndAction(androidx.activity.DeferredAction(16, previous)).start()
      previous?.container?.animate()?.translationX(-stack.width * 0.25f)?.setDuration(250L)
          ?.start()
    } else previous?.container?.visibility = View.INVISIBLE
    updateBackState()
  }

  /**
   * Presents a created view as a bottom sheet: its page is the root of a new stack, registered as
   * the sheet's and shown at once when an activity is there (MyGoActivity.onCreate shows it
   * otherwise).
   */
  fun presentSheet(request: SheetRecord) {
    val hostView = views[request.id] ?: return
    val host = PageHost(hostView.context)
    val page = PageNavigator.createPage(hostView, null, false)
    host.getPages().add(page)
    host.addView(page.container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    val sheet = SheetState(hostView, host, request.detents, request.fitToContents,
        request.skipCollapsed, request.peekHeight)
    PageNavigator.openSheets.add(sheet)
    PageNavigator.sheetsByKey[hostView.anchorId] = sheet
    PageNavigator.hiddenStacks[host] = sheet
    PageNavigator.stacks[hostView.anchorId] = host
    activity?.let { PageNavigator.showSheet(sheet, it) }
  }

  /**
   * Stops and releases any playing track and clears it, so a second call does nothing.
   */
  fun stopAudio(): EmptyReply {
    AppSettings.audioTrack?.let {
      it.stop()
      it.release()
    }
    AppSettings.audioTrack = null
    return EmptyReply(16)
  }

  @JvmStatic
  fun sanitizeFileName(s: String?, s1: String): String {
    val name =
        (s ?: "").substringAfterLast('\u0000').substringAfterLast('/').substringAfterLast('\\')
            .trim()
    return if (name.isBlank() || name == "." || name == "..") s1 else name
  }

  @JvmStatic
  @Throws(IOException::class)
  fun copyDocumentChildren(
    uri: Uri,
    s: String,
    file: File,
    set: HashSet<String>
  ) {
    // The visited set stops a document tree that links back to itself from being copied forever.
    if (!set.add(s)) return
    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, s)
    val projection = arrayOf("document_id", "_display_name", "mime_type")
    val cursor =
        app.contentResolver.query(childrenUri, projection, null, null, null)
            ?: throw IOException("cannot list $childrenUri")
    cursor.use {
      val idColumn = cursor.getColumnIndexOrThrow("document_id")
      val nameColumn = cursor.getColumnIndexOrThrow("_display_name")
      val mimeColumn = cursor.getColumnIndexOrThrow("mime_type")
      // Rows without a document id are skipped. Subdirectories get their own uniquely named
      // directory and are copied recursively. Files go into the current directory through
      // copyUriToFile, which also avoids name clashes.
      while (cursor.moveToNext()) {
        val documentId = cursor.getString(idColumn) ?: continue
        val displayName = cursor.getString(nameColumn)
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId)
        if (cursor.getString(mimeColumn) ==
            DocumentsContract.Document.MIME_TYPE_DIR) {
          if (!set.contains(documentId)) {
            val directory = uniqueFile(file, sanitizeFileName(displayName, "directory"))
            if (!directory.mkdirs() && !directory.isDirectory)
                throw IOException("cannot create ${directory.absolutePath}")
            copyDocumentChildren(uri, documentId, directory, set)
          }
        } else {
          copyUriToFile(documentUri, file)
        }
      }
    }
  }

  @JvmStatic
  @Throws(IOException::class)
  fun queryDisplayName(uri: Uri): String? {
    val cursor =
        app.contentResolver.query(uri, arrayOf("_display_name"), null, null, null) ?: return null
    cursor.use {
      return if (it.moveToFirst()) it.getString(0) else null
    }
  }

  /**
   * Plays the haptic on the current view, or on the root when there is none. Styles are mapped to
   * the platform's feedback constants, with older fallbacks below API 30 and a default for unknown
   * names.
   */
  fun performHaptic(request: androidx.emoji2.text.TextRecord) {
    val view: View = getCurrentView()?.anchorView ?: getRootLayout()
    val style = request.text
    view.performHapticFeedback(
        when (style) {
          "success" ->
              if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.CONFIRM
              else HapticFeedbackConstants.VIRTUAL_KEY
          "selection" -> HapticFeedbackConstants.CLOCK_TICK
          "medium" -> HapticFeedbackConstants.CONTEXT_CLICK
          "light" -> HapticFeedbackConstants.KEYBOARD_TAP
          "heavy" -> HapticFeedbackConstants.LONG_PRESS
          "error", "warning" ->
              if (Build.VERSION.SDK_INT >= 30) HapticFeedbackConstants.REJECT
              else HapticFeedbackConstants.LONG_PRESS
          else -> HapticFeedbackConstants.VIRTUAL_KEY
        }
    )
  }

  /**
   * An unknown plugin name replies with a NoPlugin error. Empty, invalid or non-object arguments
   * all become an empty JSON object. A method that throws is completed through the same callback
   * with the exception text.
   */
  fun invokePlugin(request: RecordData) {
    val arguments = request.value as String
    val name = request.path
    val plugin = BridgeRegistry.objects[name]
    if (plugin == null) {
      NativeBridge.post(
          Looper.myLooper(),
          AppSettings.pluginReply(request.handle, "", "no plugin $name in this app", "NoPlugin")
      )
      return
    }
    val parsed =
        if (arguments.isEmpty()) null
        else runCatching { JSONTokener(arguments).nextValue() as? JSONObject }.getOrNull()
    val args = parsed ?: JSONObject()
    val replied = Ref.BooleanRef()
    val callback = PluginResult(replied, request, 14)
    try {
      plugin.handleMethodCall(request.mimeType, args, callback)
    } catch (e: Exception) {
      callback.complete(NativeException("Exception", e.toString()))
    }
  }

  /**
   * Registers the default-network callback only once per process.
   */
  fun registerNetworkCallback() {
    if (networkCallbackRegistered) return
    networkCallbackRegistered = true
    val onChange = CallableTask(1)
    getConnectivityManager().registerDefaultNetworkCallback(
        DefaultNetworkCallback(onChange)
    )
  }

  /**
   * Each copy overwrites the same cache file, so only the latest image stays valid behind the
   * clipboard URI. Any failure is swallowed.
   */
  fun copyImageToClipboard(request: RawPayload) {
    try {
      val directory = File(app.cacheDir, "clipboard")
      directory.mkdirs()
      val file = File(directory, "image.png")
      file.writeBytes(request.data)
      val uri =
          FileProvider.getUriForFile(
              app,
              app.packageName + ".mygo.files",
              file
          )
      val newUri = ClipData.newUri(app.contentResolver, "image", uri)
      getClipboardManager().setPrimaryClip(newUri)
    } catch (e: Exception) {
      // copying an image to the clipboard is best effort
    }
  }

  /**
   * Ascent, x-height and strike-through position are negated so that values above the baseline
   * come back positive. Below API 29 the metrics are estimated from the font size. For example,
   * size 14 gives an underline position of 1.4 and a thickness of max(1.0, 1.0) = 1.0.
   */
  fun measureFont(spec: TextStyle): FontMetricsResult {
    return synchronized(FontCache.shared) {
      val paint = FontCache.getPaintWithDefaults(spec.family, spec.size, spec.weight, spec.italic)
      val fontMetrics = paint.fontMetrics
      val metrics = FontMetricsResult()
      metrics.ascent = 0.0
      metrics.descent = 0.0
      metrics.xHeight = 0.0
      metrics.underlinePosition = 0.0
      metrics.underlineThickness = 0.0
      metrics.strikeThroughPosition = 0.0
      metrics.ascent = -fontMetrics.ascent.toDouble()
      metrics.descent = fontMetrics.descent.toDouble()
      val bounds = FontCache.bounds
      paint.getTextBounds("x", 0, 1, bounds)
      metrics.xHeight = -bounds.top.toDouble()
      if (Build.VERSION.SDK_INT >= 29) {
        metrics.underlinePosition = paint.underlinePosition.toDouble()
        metrics.underlineThickness = paint.underlineThickness.toDouble()
        metrics.strikeThroughPosition = -paint.strikeThruPosition.toDouble()
      } else {
        val size = spec.size
        metrics.underlinePosition = size / 10
        metrics.underlineThickness = maxOf(size / 14, 1.0)
        metrics.strikeThroughPosition = metrics.xHeight / 2
      }
      metrics
    }
  }

  /**
   * A non-zero override replaces the configuration's night bits when deciding `dark`. Reduced
   * motion means the global animator duration scale is set to 0. High contrast is read only from
   * API 34.
   */
  fun getAppearance(): Appearance {
    val appearance = Appearance()
    appearance.dark = false
    appearance.accentColor = 0L
    appearance.reduceMotion = false
    appearance.highContrast = false
    appearance.fontScale = 0.0
    val configuration = (activity ?: app).resources.configuration
    val forced = uiModeOverride
    appearance.dark = (if (forced == 0) configuration.uiMode and 0x30 else forced) == 32
    val sdk = Build.VERSION.SDK_INT
    // For example, ARGB 0xFF3366CC gives 0xFF from the top byte and 0x3366CC00 from the shift,
    // which makes 0x3366CCFF.
    val color =
        (if (sdk >= 31) app.getColor(android.R.color.system_accent1_600)
        else getThemeColor(android.R.attr.colorAccent)).toLong()
    // reported as RGBA rather than Android's ARGB
    appearance.accentColor = ((color ushr 24) and 0xFFL) or ((0xFFFFFFL and color) shl 8)
    appearance.reduceMotion =
        Settings.Global.getFloat(app.contentResolver, "animator_duration_scale", 1.0f) == 0.0f
    if (sdk >= 34) {
      appearance.highContrast = (app.getSystemService("uimode") as UiModeManager).contrast > 0.5f
    }
    appearance.fontScale = configuration.fontScale.toDouble()
    return appearance
  }

  @JvmStatic
  fun findWindowById(id: Long): NativeTextInputView? =
      views[id] as? NativeTextInputView

  @JvmStatic
  fun findWebViewById(id: Long): BrowserView? = views[id] as? BrowserView

  /**
   * Resolves the attribute against the activity's theme when one is attached, otherwise against
   * the wrapper. It returns -1 when the attribute holds no colour.
   */
  @JvmStatic
  fun getThemeColor(attr: Int): Int {
    val context: Context = activity ?: contextWrapper
    val array = context.obtainStyledAttributes(intArrayOf(attr))
    val color = array.getColor(0, -1)
    array.recycle()
    return color
  }

  /**
   * The back callback is enabled in three cases. The topmost page stack in the root holds more
   * than one page, where a tab bar contributes its selected stack. The current input view handles
   * back itself. Or the current browser can go back.
   */
  @JvmStatic
  fun updateBackState() {
    val current = getCurrentView()
    val callback = backPressedCallback ?: return
    var topStack: PageHost? = null
    for (i in getRootLayout().childCount - 1 downTo 0) {
      topStack = when (val child = getRootLayout().getChildAt(i)) {
        is TabBar -> child.getStacks().getOrNull(child.getSelected())
        is PageHost -> child
        else -> null
      }
      if (topStack != null) break
    }
    callback.isEnabled =
        (topStack != null && topStack.getPages().size > 1) ||
            (current as? NativeTextInputView)?.handlesBack == true ||
            (current as? BrowserView)?.webView?.canGoBack() == true
  }

  @JvmStatic
  fun getConnectivityManager(): ConnectivityManager =
      app.getSystemService("connectivity") as ConnectivityManager

  @JvmStatic
  fun getDensity(): Float =
      app.resources.displayMetrics.density

  /**
   * Null while no activity is attached. Many methods then reply with an error or return early.
   */
  @JvmField
  var activity: MyGoActivity? = null
  lateinit var app: Context
  lateinit var contextWrapper: MutableContextWrapper
  lateinit var root: FrameLayout
  var initialized = false
  @JvmField
  var isDebugBuild = false
  @JvmField
  var backPressedCallback: androidx.fragment.app.PageBackCallback? = null
  @Volatile
  @JvmField
  var ready = false
  var uiModeOverride = 0
  var networkCallbackRegistered = false
  var fullscreen = false
  var requestCodeCounter = 0
  /**
   * Every host view by id. createView adds entries and removePage takes them out.
   */
  @JvmField
  val views = HashMap<Long, HostView>()
  @JvmField
  var systemInsets: Insets = Insets.NONE
  @JvmField
  var imeInsets: Insets = systemInsets
  /**
   * Notification requests waiting on the permission prompt. Only the first one added triggers the
   * request.
   */
  @JvmField
  var pendingPermissionRequests = ArrayList<NotificationRequest>()
  var themeName = "auto"
  var requestedOrientation = -1
  /**
   * Open-picker requests by request code, kept until the activity result arrives.
   */
  @JvmField
  val pendingOpenRequests = HashMap<Int, PickRequest>()
  /**
   * Save requests by request code, each holding the reply id and the content to write.
   */
  @JvmField
  val pendingSaveRequests = HashMap<Int, Pair<Long, String>>()
}
