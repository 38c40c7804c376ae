package com.ixdatia.browser

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.ixdatia.browser.api.BookApi
import com.ixdatia.browser.server.BookServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * Not a test (surefire's default includes don't match the name): the host driver run by [Start.main].
 * Starts the backend stand-in and points BookApi's base-URL setting at it, launches the manifest's launcher activity, then reads commands from standard input, one a line,
 * until `quit` or end of input (`#` starts a comment line):
 *   screen                   the current activity and the visible views of its windows (dialogs too)
 *   click <id-name or text>  performClick on the first visible match (or its clickable parent), topmost window first
 *   type <id-name> <text>    setText on an EditText
 *   tap <x%> <y%>            a finger down and up at that point of the top window (percent of its width and height)
 *   swipe <x%> <y%> <x%> <y%>  a finger moved from the first point to the second
 *   back                     the back key (down and up) to the top window, a dialog or the activity
 *   wait <ms>                runs the main looper and its clock for that time, taking as long in real
 *                            time so that background threads (network, executors) deliver
 *   shot <file.png>          draws the current activity's windows into a PNG (NATIVE graphics)
 *   pick <picture file>      the host's camera, gallery or cropper answers the app's waiting request with
 *                            that picture (the app's permission requests are answered "allow")
 *   push <action> <extras>   sends the broadcast the JPush SDK would: action cn.jpush.android.intent.<action>
 *                            (MESSAGE_RECEIVED, NOTIFICATION_RECEIVED, NOTIFICATION_OPENED, ...) with
 *                            the JSON extras as cn.jpush.android.EXTRA, e.g. push NOTIFICATION_OPENED {"type":3}
 * After click, type, back and wait it follows the app: an activity that was started is built and
 * resumed over the current one (a singleTask one that runs comes to the front instead, the screens above it
 * closed), and when an activity finished the previous one comes back.
 * Services that the app starts are created (once) and handed their start command.
 * After each command it prints every toast shown since the last one as `toast <text>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchScreen {
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)
    private class UsageError(message: String) : Exception(message)

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val stack = ArrayList<Entry>()
    private val current get() = stack.last().controller.get()
    private var toastsSeen = 0

    @Test
    fun launch() {
        val server = BookServer().start()
        BookApi.setBaseUrl(server.baseUrl())
        // the outside hosts the code names (font files) reach the stand-in through the JVM's HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "" + java.net.URL(server.baseUrl()).port)
        // two TXT files on the storage for the shelf menu's local-book import: one in chapters, one empty
        android.os.Environment.getExternalStorageDirectory().apply { mkdirs() }.let { dir ->
            File(dir, "山居笔记.txt").writeText((1..3).joinToString("\n") { "第${it}章 第${it}天\n" + "山里下了一整天的雨，溪水涨到了石阶下。".repeat(30) })
            File(dir, "空白.txt").writeText("")
        }
        try { drive() } finally { server.stop() }
    }

    private fun drive() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest"), -1)
        follow()
        val input = System.`in`.bufferedReader()
        while (stack.isNotEmpty()) {
            if (System.console() != null) print("> ")
            val line = input.readLine()?.trim() ?: break
            if (System.console() == null) println("> $line")   // input from a file or pipe: echo it
            if (line.isEmpty() || line.startsWith("#")) continue
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            try {
                when (cmd) {
                    "quit" -> return
                    "screen" -> screen()
                    "click" -> find(arg, byText = true).let { v ->
                        (generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v).performClick()
                    }
                    "type" -> (find(arg.substringBefore(' '), byText = false) as? EditText
                        ?: throw UsageError("${arg.substringBefore(' ')} is no EditText")).setText(arg.substringAfter(' ', ""))
                    "back" -> back()
                    "tap", "swipe" -> touch(arg.split(' ').mapNotNull { it.toFloatOrNull() }
                        .takeIf { it.size == if (cmd == "tap") 2 else 4 } ?: throw UsageError("tap <x%> <y%>, swipe <x%> <y%> <x%> <y%>"))
                    "wait" -> waitFor(arg.toLongOrNull() ?: throw UsageError("wait <ms>"))
                    "shot" -> shot(File(arg.ifEmpty { throw UsageError("shot <file.png>") }))
                    "pick" -> pick(File(arg.ifEmpty { throw UsageError("pick <picture file>") }))
                    "push" -> app.sendBroadcast(Intent("cn.jpush.android.intent." + arg.substringBefore(' ').removePrefix("cn.jpush.android.intent."))
                        .addCategory(app.packageName).putExtra("cn.jpush.android.EXTRA", arg.substringAfter(' ', "")))
                    else -> throw UsageError("commands: screen, click <id|text>, type <id> <text>, tap <x%> <y%>, swipe <x%> <y%> <x%> <y%>, back, wait <ms>, shot <file.png>, pick <file>, push <action> <extras-json>, quit")
                }
                if (cmd != "screen" && cmd != "shot") follow()
            } catch (e: UsageError) {
                println("error: ${e.message}")
            } catch (e: Exception) {   // thrown by the app: report it and go on
                println("error: $e")
                e.printStackTrace()
            }
            toasts()
        }
    }

    /** Prints the toasts shown since the last call. */
    private fun toasts() {
        val shown = shadowOf(app).shownToasts
        for (t in shown.drop(toastsSeen)) println("toast " + ReflectionHelpers.getField<Any?>(Shadow.extract(t), "text"))
        toastsSeen = shown.size
    }

    /** Builds and resumes the activity that [intent] names, over the current one. */
    private fun start(intent: Intent, requestCode: Int) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            // a permission request is answered in follow(); any other request waits for `pick`
            if (requestCode >= 0 && intent.action != android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS) hostRequest = intent to requestCode
            return println("started $intent: no activity of this app" + if (hostRequest?.first === intent) " (pick <file> answers it)" else "")
        }
        val cls = Class.forName(info.name).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.controller.get().finish() }
        // launchMode singleTask, as Android does it: the running instance comes to the front and gets onNewIntent
        // instead of a new instance; the screens above it close as the system closes them, not through their own
        // finish() (follow() destroys them and resumes it)
        val running = stack.indexOfFirst { it.controller.get().javaClass == cls && !it.controller.get().isFinishing }
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && running >= 0) {
            stack.drop(running + 1).forEach { ReflectionHelpers.setField(it.controller.get(), "mFinished", true) }
            stack[running].controller.newIntent(intent)
            return println("activity ${cls.name}: brought to the front (onNewIntent)")
        }
        val t0 = System.nanoTime()
        val below = stack.lastOrNull()?.controller?.pause()
        stack += Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode)
        below?.stop()
        println("activity ${cls.name} (${(System.nanoTime() - t0) / 1_000_000} ms)")
    }

    private val services = HashMap<String, ServiceController<out Service>>()

    /** Creates the service that [intent] names (once) and hands it the start command. */
    private fun startService(intent: Intent) {
        val name = app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: return println("started service $intent: none of this app")
        services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }
            .withIntent(intent).startCommand(0, services.size)
        println("service $name")
    }

    /** Runs what is due, then starts each activity that was started and closes each that finished. */
    private fun follow() {
        while (true) {
            looper.idle()
            val asked = stack.lastOrNull()?.let { shadowOf(it.controller.get()).lastRequestedPermission }
            if (asked != null && asked !== answered) {
                answered = asked
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
                println("permission ${asked.requestedPermissions.joinToString()}: allowed")
                continue
            }
            val started = shadowOf(app).nextStartedActivityForResult
            if (started != null) { start(started.intent, started.requestCode); continue }
            val service = shadowOf(app).nextStartedService
            if (service != null) { startService(service); continue }
            val i = stack.indexOfFirst { it.controller.get().isFinishing }
            if (i < 0) return
            val done = stack.removeAt(i)
            val activity = done.controller.get()
            if (done.requestCode >= 0 && i > 0) shadowOf(stack[i - 1].controller.get())
                .receiveResult(done.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            done.controller.close()
            println("finished ${activity.javaClass.name}")
            if (i < stack.size) continue   // it was not on top
            if (stack.isEmpty()) return println("no activity left: the app closed")
            stack.last().controller.restart().resume().topActivityResumed(true)
            println("activity ${current.javaClass.name}")
        }
    }

    /** The root views of the current activity's window and of its dialogs and popups, bottom to top. */
    private fun windows(): List<View> {
        val wm = WindowManagerGlobal.getInstance()
        fun activityOf(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.let { activityOf(it.baseContext) }
        return wm.viewRootNames.map { wm.getRootView(it) }
            .filter { it.isShown && (it === current.window.decorView || activityOf(it.context) === current) }
    }

    private fun views(v: View): Sequence<View> = sequence {
        if (!v.isShown) return@sequence
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    private fun idName(v: View) = if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun find(query: String, byText: Boolean): View = windows().asReversed().asSequence().flatMap { views(it) }
        .firstOrNull { v ->
            idName(v) == query || byText && listOf((v as? TextView)?.text, v.contentDescription)
                .any { it != null && it.toString().trim().equals(query, ignoreCase = true) }
        } ?: throw UsageError("no visible view with id${if (byText) " or text" else ""} \"$query\"")

    private fun screen() {
        println("activity ${current.javaClass.name}")
        for (root in windows()) dump(root, 1)
    }

    private fun dump(v: View, depth: Int) {
        if (!v.isShown) return
        val id = idName(v)?.let { " id=$it" } ?: ""
        val text = (v as? TextView)?.text?.let { " text=\"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.name + id + text + " [${v.left},${v.top} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /** The back key, down and up, to the top window: the activity's own onKeyDown/onKeyUp see it. */
    private fun back() {
        val top = windows().last()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
    }

    /** A finger down at p[0],p[1] and up there or, for a swipe, at p[2],p[3] (percent of the top window). */
    private fun touch(p: List<Float>) {
        val top = windows().last()
        val xy = p.mapIndexed { i, v -> v / 100f * if (i % 2 == 0) top.width else top.height }
        val (x1, y1) = if (xy.size == 4) xy[2] to xy[3] else xy[0] to xy[1]
        val t = SystemClock.uptimeMillis()
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0))
        if (xy.size == 4) top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0))
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    private fun waitFor(ms: Long) {
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) {
            val step = minOf(20L, end - SystemClock.uptimeMillis())
            Thread.sleep(step)
            looper.idleFor(Duration.ofMillis(step))
        }
    }

    private var hostRequest: Pair<Intent, Int>? = null
    private var answered: Any? = null

    /** The host's camera or gallery (the picture in [file]) or cropper (writes it to the request's output) answers. */
    private fun pick(file: File) {
        val (intent, _) = hostRequest ?: throw UsageError("no camera, gallery or crop request is waiting")
        if (!file.isFile) throw UsageError("no file $file")
        hostRequest = null
        val output = intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)
        // the app's FileProvider output: cache-path "cache" or files-path "files" (no file descriptors on the JVM)
        output?.let { uri -> File(if (uri.pathSegments[0] == "cache") app.cacheDir else app.filesDir, uri.pathSegments.drop(1).joinToString("/")).writeBytes(file.readBytes()) }
        val data = if (output == null) Intent().setData(android.net.Uri.fromFile(file.absoluteFile)) else null
        shadowOf(current).receiveResult(intent, Activity.RESULT_OK, data)
        println("picked ${file.absolutePath}")
    }

    private fun shot(file: File) {
        val roots = windows()
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in roots) {
            canvas.save()
            if (root !== base) {   // a dialog: dimmed background, centred
                canvas.drawColor(0x99000000.toInt())
                canvas.translate((base.width - root.width) / 2f, (base.height - root.height) / 2f)
            }
            root.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot ${base.width}x${base.height} -> ${file.absolutePath}")
    }
}
