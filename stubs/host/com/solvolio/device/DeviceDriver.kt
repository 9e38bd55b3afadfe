// Stand-in for the device: boots the app under Robolectric as the host would (the Application, then the
// manifest's launcher activity), starts each activity the app asks for as the system would, and after each
// step prints the screen's visible texts (and a note, or toast, shown since the last step) and writes a screenshot. Plain commands come from standard input
// until its end: `tap <visible text or view id name>` (or `tap <x>,<y>`: a finger's tap at that pixel of the screen), `hold <target>` (a long press on its middle; `hold <x>,<y>` at that pixel), `swipe left|right|up|down
// [target]` (a finger drawn across it), `drag <target> to <target>` (long press, move a little past the target, rest, release), `type <text>`, `clear` (empties
// the focused field), `enter` (the keyboard's Enter key in the focused field), `back` (a shown keyboard first), `screen`, `network off|on` (as the device's airplane mode), `link view <uri>|send <text>|logosUri <uri>` (another app's link, shared text or
// `logosUri` extra, delivered to the launcher activity). The app's storage is kept under `device.data` between runs. It knows nothing
// of the app's features. Run outside surefire through main() (see ./start).
package com.solvolio.device

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app starts once its data folder is in place
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class, DeviceMediaPlayer::class, DeviceWebView::class, DeviceDisplay::class, DeviceCamera::class])
class DeviceDriver {
    /** One activity the device runs, with the request code it was started for (-1 = none) and by whom. */
    private class Task(val controller: ActivityController<out Activity>, val requestCode: Int, val caller: Activity?) {
        val activity: Activity get() = controller.get()
    }

    private val stack = ArrayList<Task>()
    private lateinit var app: Application
    private val screensDir = File(System.getProperty("device.screens", "target/screens"))
    private var step = 0
    private var toast: android.widget.Toast? = null // the last note (toast) printed
    private val backgroundCrashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())
    @Suppress("DEPRECATION") private var network: android.net.NetworkInfo? = null

    @Test
    fun run() {
        keepAppData()
        app = RuntimeEnvironment.getApplication()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.out.println("!!! CRASH on thread ${thread.name}")
            printTrace(e)
            backgroundCrashes += e
        }
        screensDir.mkdirs()
        screensDir.listFiles { f -> f.name.endsWith(".png") }?.forEach { it.delete() }

        // A device has its shared storage mounted; Robolectric's default is "removed".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // ...and a network that reaches the internet (the stand-in server); Robolectric's has no capabilities.
        reachInternet()
        // ...and a media player that plays local WAV files for as long as their data lasts.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            val wav = File(path).takeIf { it.isFile }?.readBytes()?.let { java.nio.ByteBuffer.wrap(it).order(java.nio.ByteOrder.LITTLE_ENDIAN) }
            wav?.let { ShadowMediaPlayer.MediaInfo((it.getInt(40).toLong() * 1000 / it.getInt(28)).toInt(), 0) }
        }
        // ...and a soft keyboard: it shows for a tapped text field (or when the app asks), the windows' visible frame ending above it.
        DeviceDisplay.attachKeyboard(app) { showing ->
            println("--- keyboard ${if (showing) "shows" else "hidden"}")
            windows().forEach { it.requestLayout() }
        }
        // ...and a back camera, pointed at a printed page.
        DeviceCamera.install(app)
        val port = System.getProperty("standin.port", "8765")
        // ...on which the covers' image host (images.example) is the stand-in server too, as its /images.example.
        routeHost("images.example", "http://127.0.0.1:$port/images.example")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("ServerBaseUrl", "http://127.0.0.1:$port").commit()
        println("=== device: ${app.javaClass.name} is up; ServerBaseUrl = http://127.0.0.1:$port")

        guard("boot") {
            val launch = launcherIntent()
            println("=== step 0: launch ${launch.component?.className}")
            startActivity(launch, -1, null)
            settle()
        }
        show()

        val input = BufferedReader(InputStreamReader(System.`in`))
        while (true) {
            val line = input.readLine() ?: break
            val command = line.trim()
            if (command.isEmpty() || command.startsWith("#")) continue
            step++
            println()
            println("=== step $step: $command")
            guard(command) {
                // The keyboard goes once the topmost window has no text field in focus (a phone's follows the focused window).
                if (DeviceDisplay.keyboardHeight > 0 && windows().lastOrNull()?.findFocus()?.onCheckIsTextEditor() != true)
                    app.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(null, 0)
                val verb = command.substringBefore(' ')
                val arg = command.substringAfter(' ', "").trim()
                when (verb) {
                    "tap" -> Regex("(\\d+),(\\d+)").matchEntire(arg)?.let { point -> // a finger's tap at x,y of the screen(shot)
                        val at = intArrayOf(point.groupValues[1].toInt(), point.groupValues[2].toInt())
                        windows().lastOrNull()?.let { touch(it, at, at, hold = false) } } ?: tap(arg)
                    "hold" -> Regex("(\\d+),(\\d+)").matchEntire(arg)?.let { point -> // a finger held at x,y of the screen(shot)
                        val at = intArrayOf(point.groupValues[1].toInt(), point.groupValues[2].toInt())
                        windows().lastOrNull()?.let { touch(it, at, at, hold = true) } }
                        ?: find(arg)?.let { v -> touch(v, centre(v), centre(v), hold = true) } ?: println("??? nothing on screen reads or is named '$arg'")
                    "swipe" -> swipe(arg.substringBefore(' '), arg.substringAfter(' ', ""))
                    "drag" -> { val from = find(arg.substringBefore(" to ")); val to = find(arg.substringAfter(" to ", ""))
                        if (from == null || to == null) println("??? drag <target> to <target>: not both on screen") else touch(from, centre(from), centre(to), hold = true, onto = to) }
                    "type" -> type(arg)
                    "clear" -> windows().reversed().firstNotNullOfOrNull { it.findFocus() as? EditText }?.text?.clear() ?: println("??? no focused text field")
                    "back" -> back()
                    "enter" -> windows().reversed().firstNotNullOfOrNull { it.findFocus() as? EditText }?.let { field ->
                        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)) } ?: println("??? no focused text field")
                    "network" -> app.getSystemService(ConnectivityManager::class.java).let { connectivity ->
                        if (arg == "off") network = connectivity.activeNetworkInfo.also { shadowOf(connectivity).setActiveNetworkInfo(null) }
                        else network?.let { shadowOf(connectivity).setActiveNetworkInfo(it); reachInternet() } }
                    "link" -> link(arg.substringBefore(' '), arg.substringAfter(' ', "").trim())
                    "screen" -> {}
                    else -> println("??? unknown command '$verb' (tap <text|id|x,y>, hold <target|x,y>, swipe <direction> [target], drag <target> to <target>, type <text>, clear, enter, back, screen, network off|on, link view|send|logosUri <text>)")
                }
                settle()
            }
            show()
        }
        println()
        println("=== end of input after $step commands")
        for (task in stack.reversed()) runCatching { task.controller.pause().stop().destroy() }
    }

    /** A phone keeps the app's storage (preferences, databases, files) between starts: Robolectric's folders for it
     *  are links to folders under [device.data] (./start: the build directory), made before the app starts. */
    private fun keepAppData() {
        val kept = File(System.getProperty("device.data") ?: return)
        val temp = RuntimeEnvironment.getTempDirectory().createIfNotExists("device").parent
        for (name in listOf(RuntimeEnvironment.getConfiguredApplicationClass().`package`.name + "-dataDir", "external-files")) {
            java.nio.file.Files.createSymbolicLink(temp.resolve(name), File(kept, name).apply { mkdirs() }.absoluteFile.toPath())
        }
        println("=== device: the app's data is kept in $kept")
    }

    private fun reachInternet() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).setLinkDownstreamBandwidthKbps(50_000)
        })
    }

    /** The device's network sends https requests for [host] to [to] (their path after it); other hosts go as the JDK sends them. */
    private fun routeHost(host: String, to: String) {
        val https = java.net.URL("https://$host/") // made before the factory: it keeps the JDK's own https handler
        java.net.URL.setURLStreamHandlerFactory { protocol -> if (protocol != "https") null else object : java.net.URLStreamHandler() {
            override fun getDefaultPort() = 443
            override fun openConnection(u: java.net.URL): java.net.URLConnection =
                if (u.host.equals(host, ignoreCase = true)) java.net.URL(to + u.file).openConnection() else java.net.URL(https, u.toExternalForm()).openConnection()
        } }
    }

    // ---- the system side: launching, starting, finishing activities ----

    private fun launcherIntent(): Intent {
        val pm = app.packageManager
        val launch = pm.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName).also { intent ->
                val info = pm.queryIntentActivities(intent, 0).firstOrNull()
                    ?: error("no launcher activity in the manifest")
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
            }
        return launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun top(): Task? = stack.lastOrNull()

    /** Another app hands this one a link (VIEW), shared text (SEND) or a `logosUri` extra: the launcher activity gets it in a new task. */
    private fun link(kind: String, value: String) {
        val intent = when (kind) {
            "view" -> Intent(Intent.ACTION_VIEW, android.net.Uri.parse(value)).addCategory(Intent.CATEGORY_BROWSABLE)
            "send" -> Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value)
            "logosUri" -> Intent(Intent.ACTION_MAIN).putExtra("logosUri", value)
            else -> return println("??? link view|send|logosUri <text>")
        }
        println("--- another app sends $intent" + (intent.dataString?.let { " ($it)" } ?: ""))
        startActivity(intent.setComponent(launcherIntent().component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun startActivity(intent: Intent, requestCode: Int, caller: Activity?) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            // The system's permission dialog, answered "Allow" as the user of this device does.
            val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) ?: emptyArray()
            println("--- system: the user allows ${names.joinToString()}")
            shadowOf(app).grantPermissions(*names)
            if (caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
            return
        }
        if (intent.action == Intent.ACTION_GET_CONTENT && intent.type?.startsWith("image/") == true) {
            // The device's picker: the user picks its one picture (stubs/data/images/printed-page.png).
            val picture = File(System.getProperty("standin.sample", "stubs/data"), "images/printed-page.png").absoluteFile
            println("--- system: the user picks the picture ${picture.name}")
            if (caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
            return
        }
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        if (component == null || component.packageName != app.packageName && runCatching { Class.forName(component.className) }.isFailure) {
            println("--- the system would hand this to another app: $intent" + (intent.dataString?.let { " ($it)" } ?: ""))
            return
        }
        val cls = Class.forName(component.className) as Class<out Activity>
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            for (task in stack.reversed()) finishTask(task, resumeNext = false)
        } else if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
            val existing = stack.indexOfLast { it.activity.javaClass == cls && !it.activity.isFinishing }
            val reuse = existing >= 0 && (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || existing == stack.size - 1)
            if (reuse) {
                for (task in stack.subList(existing + 1, stack.size).reversed()) finishTask(task, resumeNext = false)
                val task = stack[existing]
                println("--- system: bring ${cls.simpleName} to front with a new intent")
                if (task.activity.lifecycleStateIsResumed()) task.controller.pause()
                else if (!task.activity.lifecycleStateIsStarted()) task.controller.restart()
                task.controller.newIntent(intent).resume()
                return
            }
        }
        val running = stack.indexOfLast { it.activity.javaClass == cls && !it.activity.isFinishing }
        if (flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 && running >= 0 && running < stack.size - 1) {
            // The running one is brought to the front of its task, not started anew.
            top()?.takeIf { !it.activity.isFinishing }?.let { runCatching { it.controller.pause().stop() } }
            val task = stack.removeAt(running).also { stack += it }
            println("--- system: reorder ${cls.simpleName} to front with a new intent")
            task.controller.restart().newIntent(intent).resume()
            return
        }
        top()?.takeIf { !it.activity.isFinishing }?.let { runCatching { it.controller.pause().stop() } }
        println("--- system: start ${cls.simpleName}" + (if (requestCode >= 0) " for result $requestCode" else ""))
        val controller = Robolectric.buildActivity(cls, intent)
        stack += Task(controller, requestCode, caller)
        controller.setup()
    }

    private fun finishTask(task: Task, resumeNext: Boolean) {
        val index = stack.indexOf(task)
        if (index < 0) return
        val wasTop = index == stack.size - 1
        stack.removeAt(index)
        val activity = task.activity
        println("--- system: ${activity.javaClass.simpleName} finished")
        runCatching {
            if (activity.lifecycleStateIsResumed()) task.controller.pause()
            if (activity.lifecycleStateIsStarted()) task.controller.stop()
            task.controller.destroy()
        }.onFailure { println("!!! while destroying ${activity.javaClass.simpleName}"); printTrace(it) }
        val caller = task.caller
        if (task.requestCode >= 0 && caller != null && stack.any { it.activity === caller }) {
            val shadow = shadowOf(activity)
            shadowOf(caller).receiveResult(Intent().setComponent(activity.componentName), shadow.resultCode, shadow.resultIntent)
        }
        if (wasTop && resumeNext) {
            top()?.let { next ->
                println("--- system: back to ${next.activity.javaClass.simpleName}")
                if (!next.activity.lifecycleStateIsStarted()) next.controller.restart()
                next.controller.resume()
            }
        }
    }

    private fun Activity.lifecycleStateIsResumed() = isResumedState(this)
    private fun Activity.lifecycleStateIsStarted() = isStartedState(this)

    private fun isResumedState(activity: Activity): Boolean =
        runCatching { Activity::class.java.getDeclaredField("mResumed").apply { isAccessible = true }.getBoolean(activity) }.getOrDefault(false)

    private fun isStartedState(activity: Activity): Boolean =
        runCatching { !Activity::class.java.getDeclaredField("mStopped").apply { isAccessible = true }.getBoolean(activity) }.getOrDefault(true)

    /** Starts what the app asked for and drops what it finished; true if anything changed. */
    private fun serviceRequests(): Boolean {
        var changed = false
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            changed = true
            var requestCode = -1
            var caller: Activity? = null
            for (task in stack.reversed()) {
                val forResult = shadowOf(task.activity).peekNextStartedActivityForResult()
                if (forResult != null && forResult.intent === intent) {
                    shadowOf(task.activity).nextStartedActivityForResult
                    requestCode = forResult.requestCode
                    caller = task.activity
                    break
                }
            }
            startActivity(intent, requestCode, caller)
        }
        for (task in stack.reversed()) {
            if (task.activity.isFinishing || task.activity.isDestroyed) {
                finishTask(task, resumeNext = true)
                changed = true
            }
        }
        return changed
    }

    /** Runs the main looper (and a little of its posted delays) until the app is quiet: the looper idle, AsyncTask's pool and
     *  the app's other background work ([backgroundBusy]) done, within device.settle.ms. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + (System.getProperty("device.settle.ms", "8000").toLong())
        var quiet = 0
        while (System.currentTimeMillis() < deadline) {
            looper.idle()
            val changed = serviceRequests()
            looper.idleFor(Duration.ofMillis(100))
            drawFrame()
            val pool = AsyncTask.THREAD_POOL_EXECUTOR as? ThreadPoolExecutor
            val busy = changed || !looper.isIdle || (pool != null && (pool.activeCount > 0 || pool.queue.isNotEmpty())) || backgroundBusy()
            quiet = if (busy) 0 else quiet + 1
            if (quiet >= 6) break
            Thread.sleep(25)
        }
        looper.idle()
        serviceRequests()
    }

    /** The app's other background work, read from its threads as a profiler would: a coroutine running on Dispatchers.IO or
     *  Default (a scheduler worker holding a CPU or blocking task), a QueuedAsyncTaskRunner's unit (its thread out of its
     *  queue's wait), an HTTP call in flight (OkHttp's, on any thread, or HttpURLConnection's), a java.util.Timer task scheduled
     *  (the library filter's delayed refresh). */
    private fun backgroundBusy(): Boolean = Thread.getAllStackTraces().any { (thread, stack) ->
        thread !== Thread.currentThread() && thread.isAlive && when {
            thread.javaClass.name == "kotlinx.coroutines.scheduling.CoroutineScheduler\$Worker" ->
                thread.javaClass.getField("state").get(thread).toString().let { it == "CPU_ACQUIRED" || it == "BLOCKING" }
            stack.any { it.className.startsWith("okhttp3.internal.connection.RealCall") || it.className == "sun.net.www.protocol.http.HttpURLConnection" } -> true
            thread.javaClass.name == "java.util.TimerThread" -> thread.state == Thread.State.TIMED_WAITING // a Timer task is due
            else -> stack.any { it.methodName == "runWorkLoop" && it.className == "com.solvolio.utility.android.QueuedAsyncTaskRunner" } &&
                stack.first { it.className != "java.lang.Object" }.methodName != "runWorkLoop"
        }
    }

    private var frame: Bitmap? = null

    /** Draws the windows as the display would: scrolls and drawer slides advance as they are drawn. */
    private fun drawFrame() {
        val metrics = app.resources.displayMetrics
        val bmp = frame ?: Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888).also { frame = it }
        for (root in windows()) {
            if (root.width > 0 && root.height > 0 && root.isDirty) root.draw(Canvas(bmp))
        }
    }

    // ---- the user side: taps, typing, back ----

    /** Root views of the shown windows, bottom first: the activity, then dialogs and pop-ups over it. */
    private fun windows(): List<View> {
        val activity = top()?.activity ?: return emptyList()
        val roots = ArrayList<View>()
        roots += activity.window.decorView
        runCatching {
            val wmg = Class.forName("android.view.WindowManagerGlobal")
            val instance = wmg.getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
            for (v in ArrayList(views)) {
                if (v !== activity.window.decorView && v.isAttachedToWindow && v.visibility == View.VISIBLE &&
                    stack.none { it.activity.window.decorView === v }) roots += v
            }
        }
        return roots
    }

    private fun isOnScreen(v: View): Boolean {
        if (v.visibility != View.VISIBLE) return false
        val root = v.rootView
        return root.width == 0 || v.getGlobalVisibleRect(Rect())
    }

    private fun walk(v: View, visit: (View) -> Unit) {
        if (!isOnScreen(v) && !(v is android.webkit.WebView && v.visibility == View.VISIBLE)) return // Robolectric lays no web page out
        visit(v)
        // An open drawer lies over the content: a finger reaches only the drawer.
        val drawer = (v as? androidx.drawerlayout.widget.DrawerLayout)?.let { d -> (0 until d.childCount).map(d::getChildAt).firstOrNull { runCatching { d.isDrawerOpen(it) }.getOrDefault(false) } }
        if (drawer != null) walk(drawer, visit) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), visit)
    }

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun find(target: String): View? {
        for (root in windows().reversed()) {
            var byText: View? = null
            var byId: View? = null
            var byDescription: View? = null
            walk(root) { v ->
                // Text a field holds is what was typed there: a shown label or row of that text is the one meant (an empty field shows its hint).
                // Of texts alike (a dialog's title and its button), the first that takes a tap is the one meant.
                if ((byText == null || byText is EditText && v !is EditText || !byText!!.isClickable && v.isClickable && v !is EditText) && v is TextView && (v.text.toString().trim() == target || v.text.isEmpty() && v.hint?.toString() == target)) byText = v
                if (byId == null && idName(v) == target) byId = v
                // Of views described alike (a list's rows), the first that takes a tap is the button meant.
                if ((byDescription == null || !byDescription!!.isClickable && v.isClickable) && v.contentDescription?.toString() == target) byDescription = v
                // A toolbar's up/close icon left without a description is tapped as "Navigate up".
                if (byDescription == null && target == "Navigate up" && v.contentDescription == null && v is android.widget.ImageButton && v.parent is androidx.appcompat.widget.Toolbar) byDescription = v
            }
            (byText ?: byId ?: byDescription)?.let { return it }
            // A finger can't reach what lies under a dialog.
            if (ShadowDialog.getShownDialogs().any { it.isShowing && it.window?.decorView === root }) break
        }
        return null
    }

    /** Scrolls each scrollable list or page on screen down, then up, as a user's swipes would, until [target] shows. */
    private fun scrollTo(target: String): View? {
        val scrollables = ArrayList<View>()
        for (root in windows().reversed()) walk(root) { v -> if (v.canScrollVertically(1) || v.canScrollVertically(-1) || v is HorizontalScrollView) scrollables += v }
        for (list in scrollables) for (direction in intArrayOf(1, -1)) {
            repeat(40) {
                if (!list.canScrollVertically(direction) && !(list is HorizontalScrollView && list.canScrollHorizontally(direction))) return@repeat
                val by = direction * list.height / 2
                // A row that scrolls sideways (a pop-up's action row) is swiped sideways.
                if (list is HorizontalScrollView) list.scrollBy(direction * list.width / 2, 0) else if (list is AbsListView) list.scrollListBy(by) else list.scrollBy(0, by)
                settle()
                find(target)?.let { println("--- scrolled ${idName(list) ?: list.javaClass.simpleName} to '$target'"); return it }
            }
        }
        return null
    }

    private fun tap(target: String) {
        val v = find(target) ?: scrollTo(target) ?: run { println("??? nothing on screen reads or is named '$target'"); return }
        if (v is EditText) {
            // A finger's touch first (fields that open on touch-down hear it), then the focus and click it gives: one click, the
            // touch's own where the field takes the touch (View's click, or its own tap handling), else (the touch unheard, or
            // the field took the focus from it instead of a click) one here.
            val time = android.os.SystemClock.uptimeMillis()
            val takesFocus = v.isFocusable && v.isFocusableInTouchMode && !v.isFocused
            var heard = false
            for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
                android.view.MotionEvent.obtain(time, time, action, v.width / 2f, v.height / 2f, 0).also { heard = v.dispatchTouchEvent(it) || heard }.recycle()
            val focusTaken = takesFocus && v.isFocused
            v.requestFocus()
            println("--- focus ${idName(v) ?: "text field"}")
            if (!heard || focusTaken) v.performClick()
            if (v.onCheckIsTextEditor() && v.isFocused) app.getSystemService(InputMethodManager::class.java).showSoftInput(v, 0)
            return
        }
        var clickable: View? = v
        while (clickable != null && !clickable.isClickable) {
            val parent = clickable.parent as? View ?: break
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(clickable)
                println("--- tap row $position of ${parent.javaClass.simpleName}")
                parent.performItemClick(clickable, position, parent.getItemIdAtPosition(position))
                return
            }
            clickable = parent
        }
        if (clickable == null || !clickable.isClickable) {
            println("--- '$target' is not clickable; clicking it anyway")
            v.performClick()
            return
        }
        if (!clickable.isEnabled) {
            println("??? '$target' is disabled")
            return
        }
        clickable.performClick()
    }

    /** The middle of the part of [v] on screen (a card half off the window is touched where it shows). */
    private fun centre(v: View): IntArray = Rect().also { v.getGlobalVisibleRect(it) }.let { intArrayOf(it.centerX(), it.centerY()) }

    /** A finger on [v]'s window: down at [from], held past the long-press time if [hold], drawn to [to] in steps, lifted. */
    private fun touch(v: View, from: IntArray, target: IntArray, hold: Boolean, onto: View? = null) {
        val root = v.rootView
        val looper = shadowOf(Looper.getMainLooper())
        val down = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, x: Int, y: Int) = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0)
            .also { root.dispatchTouchEvent(it) }.recycle()
        // Frames come as the clock moves, one a display refresh, as on a device: Robolectric's own vsync runs the next frame at
        // once, so an app that animates each frame while the finger rests (a list scrolled under a dragged card) never lets go.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        send(android.view.MotionEvent.ACTION_DOWN, from[0], from[1])
        if (hold) looper.idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 500L))
        val to = onto?.let { o -> centre(o).also { it[0] += Integer.signum(it[0] - from[0]) * o.width / 4; it[1] += Integer.signum(it[1] - from[1]) * o.height / 4 } } ?: target
        val steps = if (from.contentEquals(to)) 0 else 12
        for (i in 1..steps) {
            looper.idleFor(Duration.ofMillis(16))
            send(android.view.MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps)
        }
        // A dragged card rests a second where it was taken: the finger still reports where it is each frame.
        repeat(if (onto != null) 60 else 0) { looper.idleFor(Duration.ofMillis(16)); send(android.view.MotionEvent.ACTION_MOVE, to[0], to[1]) }
        looper.idleFor(Duration.ofMillis(16))
        send(android.view.MotionEvent.ACTION_UP, to[0], to[1])
        org.robolectric.shadows.ShadowChoreographer.setPaused(false)
    }

    /** Draws a finger across [target] (or the largest view that scrolls that way) towards [direction]'s far side. */
    private fun swipe(direction: String, target: String) {
        val dx = when (direction) { "left" -> -1; "right" -> 1; else -> 0 }
        val dy = when (direction) { "up" -> -1; "down" -> 1; else -> 0 }
        if (dx == 0 && dy == 0) { println("??? swipe left|right|up|down [target]"); return }
        val v = if (target.isNotEmpty()) find(target) else {
            var best: View? = null
            for (root in windows().reversed()) walk(root) { c -> if ((if (dx != 0) c.canScrollHorizontally(-dx) else c.canScrollVertically(-dy)) && (best == null || c.width * c.height > best!!.width * best!!.height)) best = c }
            best
        }
        v ?: run { println("??? nothing to swipe"); return }
        // Across the part of it on screen (a list wider than the window would start the finger off it).
        val r = Rect().also { v.getGlobalVisibleRect(it) }
        val c = centre(v)
        println("--- swipe $direction across ${idName(v) ?: v.javaClass.simpleName} $r")
        touch(v, intArrayOf(c[0] - dx * r.width() * 2 / 5, c[1] - dy * r.height() * 2 / 5), intArrayOf(c[0] + dx * r.width() * 2 / 5, c[1] + dy * r.height() * 2 / 5), hold = false)
    }

    private fun type(text: String) {
        var field: EditText? = null
        for (root in windows().reversed()) {
            val focused = root.findFocus()
            if (focused is EditText && isOnScreen(focused)) { field = focused; break }
        }
        if (field == null) {
            for (root in windows().reversed()) {
                walk(root) { v -> if (field == null && v is EditText && v.isEnabled && v.text.isEmpty()) field = v }
                if (field != null) break
            }
        }
        val target = field ?: run { println("??? no text field to type into"); return }
        target.requestFocus()
        // A keyboard's text takes the place of the selected text (none selected: goes in at the cursor).
        val (start, end) = target.selectionStart.coerceAtLeast(0) to target.selectionEnd.coerceAtLeast(0)
        target.text.replace(minOf(start, end), maxOf(start, end), text)
        println("--- typed into ${idName(target) ?: "text field"}")
    }

    private fun back() {
        // Back hides a shown keyboard first.
        if (DeviceDisplay.keyboardHeight > 0) {
            app.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windows().last().windowToken, 0)
            return
        }
        val dialog: Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        // A pop-up window over the activity (or over a dialog) hears the Back key first and closes.
        windows().drop(1).lastOrNull()?.takeIf { it !== dialog?.window?.decorView }?.let { popup ->
            popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            if (popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) return
        }
        if (dialog != null) {
            dialog.onBackPressed()
            return
        }
        val activity = top()?.activity ?: run { println("??? no activity"); return }
        @Suppress("DEPRECATION")
        activity.onBackPressed()
    }

    // ---- the screen ----

    private fun show() {
        val task = top()
        if (task == null) {
            println("--- (no activity on screen: the app has closed)")
            return
        }
        val activity = task.activity
        val names = stack.joinToString(" > ") { it.activity.javaClass.simpleName }
        println("--- screen: ${activity.javaClass.simpleName}  [stack: $names]")
        val roots = windows()
        if (System.getProperty("device.debug") != null) roots.forEach { dump(it, 0) }
        roots.forEachIndexed { index, root ->
            if (index > 0) println("  [window over it: ${windowName(root)}]")
            walk(root) { v ->
                when {
                    v is EditText -> println("  [field ${idName(v) ?: ""}] ${v.text.let { if (v.inputType and 0x80 != 0 && it.isNotEmpty()) "•".repeat(it.length) else it.toString() }}" +
                        (v.hint?.let { if (v.text.isEmpty()) "(hint: $it)" else "" } ?: ""))
                    v is android.webkit.WebView -> println("  [web page] ${v.url}" + (shadowOf(v).lastLoadDataWithBaseURL?.data // a page loaded as data, or by URL: its text
                        ?.let { " " + it.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim() } ?: (org.robolectric.shadow.api.Shadow.extract<Any>(v) as? DeviceWebView)?.text?.let { " $it" } ?: ""))
                    v is TextView && v.text.isNotBlank() -> println("  - ${v.text.toString().replace('\n', ' ').trim()}")
                    v !is TextView && v.isClickable && !v.contentDescription.isNullOrBlank() -> println("  [button] ${v.contentDescription}")
                }
            }
        }
        org.robolectric.shadows.ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("  [note] ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}") }
        val file = File(screensDir, "%02d-%s.png".format(step, activity.javaClass.simpleName))
        runCatching { capture(roots, file) }
            .onSuccess { println("--- screenshot: ${file.path}") }
            .onFailure { println("!!! screenshot failed: $it") }
    }

    private fun dump(v: View, depth: Int) {
        val r = Rect()
        val vis = v.getGlobalVisibleRect(r)
        println("#".padEnd(depth * 2 + 1) + v.javaClass.simpleName + " " + idName(v) + " vis=" + v.visibility + " " + vis + " " + r + " " + v.width + "x" + v.height + ((v as? TextView)?.text?.let { " '" + it + "'" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun windowName(root: View): String =
        root.javaClass.simpleName + ((root.layoutParams as? android.view.WindowManager.LayoutParams)?.title?.let { " $it" } ?: "")

    private fun capture(roots: List<View>, file: File) {
        val metrics = app.resources.displayMetrics
        val w = metrics.widthPixels
        val h = metrics.heightPixels
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        roots.forEachIndexed { index, root ->
            if (root.width == 0 || root.height == 0) {
                val lp = root.layoutParams
                val wSpec = if (index == 0 || lp == null || lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
                    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY) else View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST)
                val hSpec = if (index == 0 || lp == null || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY) else View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST)
                root.measure(wSpec, hSpec)
                root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            }
            canvas.save()
            if (index > 0) {
                canvas.drawColor(Color.argb(110, 0, 0, 0))
                val location = IntArray(2)
                root.getLocationOnScreen(location)
                val x = if (location[0] > 0) location[0] else (w - root.width) / 2
                val y = if (location[1] > 0) location[1] else (h - root.height) / 2
                canvas.translate(x.toFloat(), y.toFloat())
            }
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // ---- crashes ----

    private fun guard(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            println("!!! CRASH during '$what' (on a device the app would stop here)")
            printTrace(e)
            runCatching { shadowOf(Looper.getMainLooper()).idle(); serviceRequests() }
        }
    }

    private fun printTrace(e: Throwable) {
        var t: Throwable? = e
        var depth = 0
        while (t != null && depth < 4) {
            println((if (depth == 0) "    " else "    Caused by: ") + t)
            t.stackTrace.take(if (depth == 0) 12 else 8).forEach { println("        at $it") }
            t = t.cause.takeIf { it !== t }
            depth++
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(DeviceDriver::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
