/*
 * Tests the photo question screen: the feature card, the camera permission, the camera, the
 * preview and the solving steps, plus failure paths and the formatting of each answer shape. The
 * test plays the system's part itself. answerPermission and camera pick up the intent the activity
 * started, write a JPEG made by question() into the given uri, and deliver the result. waitFor
 * steps the main looper until a condition holds while the models' answers arrive. throughProxy
 * routes the app's HTTP to a FixedJsonServer that answers in the models' place, while the first
 * test relies on what Stubs.start() sets up.
 */
package com.brileria.jsq

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/** 拍照解题: the card, the camera permission, the camera, the preview and the two models of stubs/server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoSearchTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Stubs.start()
        // FileProvider keeps the paths of its first use for the process; each test has its own cache dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Declares a camera present; without this feature, tapping to take a photo only toasts
        // that no camera is available, as the third test shows.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    @Test
    fun cardCameraAndSolveShowTheAnswer() {
        val grid = Robolectric.buildActivity(FeatureGridActivity::class.java).setup().get()
        // The label itself may not be clickable, so walk up its parents to the view that has the
        // click listener.
        var card: View = findText(grid.window.decorView, "拍照解题")!!
        while (!card.hasOnClickListeners()) card = card.parent as View
        card.performClick()
        // The intent the grid started opens the photo screen, so the screen gets whatever the card
        // put in it.
        val activity = Robolectric.buildActivity(PhotoSearchActivity::class.java, shadowOf(grid).nextStartedActivity)
            .setup().get()
        val hint = activity.findViewById<TextView>(R.id.tvHint)
        val result = activity.findViewById<TextView>(R.id.tvResult)
        val solve = activity.findViewById<View>(R.id.btnSolve)

        activity.findViewById<View>(R.id.btnTakePhoto).performClick()
        // The first tap asks for the camera permission, and granting it opens the camera.
        answerPermission(activity, grant = true)
        camera(activity, question("12+35="))
        assertEquals("拍照成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imagePreview).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.placeholderContainer).visibility)
        assertEquals(View.VISIBLE, solve.visibility)
        assertEquals("题目已拍摄，点击【解题】开始识别", hint.text.toString())

        solve.performClick()
        assertEquals("[1/2] 正在识别题目（通义千问）...", hint.text.toString())
        // Right after the tap, the hint shows step 1 and the button is disabled; the result text
        // is the assertion message so that a failure shows it.
        assertFalse(result.text.toString(), solve.isEnabled)
        // Step 2 starts once recognition returns, with the recognised question already in the
        // result view.
        waitFor { hint.text.startsWith("[2/2]") }
        assertEquals("[2/2] 正在解题（DeepSeek）...", hint.text.toString())
        assertEquals("【识别完成】\n类型：calculation | 学科：math | 置信度：high\n题目：12+35=", result.text.toString())
        waitFor { hint.text.toString() == "已完成识别与解题" }
        assertEquals(
            "【本题由AI识别解答】\n\n【题目识别】\n类型：calculation\n学科：math\n\n题干：\n12+35=\n\n" + "═".repeat(30) +
                "\n\n【解题过程】\n解题步骤：\n1. 题干中的算式：12+35\n2. 12+35 = 47\n3. 答案：47\n\n答案：47\n" +
                "LaTeX：12+35=47\n\n把握度：high\nOCR置信度：high",
            result.text.toString()
        )
        assertTrue(solve.isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressSolve).visibility)

        // 重拍: the permission is held now, so the camera opens at once; the new photo clears the old result.
        activity.findViewById<View>(R.id.btnRetake).performClick()
        camera(activity, question("7+6="))
        assertEquals("", result.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.scrollResult).visibility)
        assertEquals("题目已拍摄，点击【解题】开始识别", hint.text.toString())
    }

    @Test
    fun photoTakenWhileTheScreenIsRecreatedIsShownAndLeavingWhileSolvingIsNoError() {
        // The permission is granted up front, so the tap starts the camera without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(PhotoSearchActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.btnTakePhoto).performClick()
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        // The camera request is still pending when recreate() replaces the activity; the result
        // then goes to the new instance's activityResultRegistry under the same request code.
        controller.recreate() // the system recreates the screen while the camera is in front
        val activity = controller.get()
        @Suppress("DEPRECATION")
        val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(question("3+4=")) }
        activity.activityResultRegistry.dispatchResult(started.requestCode, Activity.RESULT_OK, null)
        // Lets the result callback run before checking the toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("拍照成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imagePreview).visibility)

        val solve = activity.findViewById<View>(R.id.btnSolve)
        FixedJsonServer().use { server ->
            throughProxy(server) {
                solve.performClick()
                // The screen is destroyed while solving runs; waitFor returns once the button is
                // enabled again, and the last toast staying 拍照成功！ shows no error was toasted.
                controller.pause().stop().destroy()
                waitFor { solve.isEnabled }
            }
        }
        assertEquals("拍照成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noPhotoNoCameraRefusedPermissionCancelledPhotoUnreadableImageAndServerError() {
        val activity = Robolectric.buildActivity(PhotoSearchActivity::class.java).setup().get()
        val take = activity.findViewById<View>(R.id.btnTakePhoto)
        val solve = activity.findViewById<View>(R.id.btnSolve)
        // Solving before any photo only toasts.
        solve.performClick()
        assertEquals("请先拍摄题目", ShadowToast.getTextOfLatestToast())

        take.performClick()
        answerPermission(activity, grant = false)
        assertEquals("需要相机权限才能拍照", ShadowToast.getTextOfLatestToast())
        // After a refusal, no camera activity is started.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)

        take.performClick()
        answerPermission(activity, grant = true)
        // With a cancelled camera, nothing is written to the uri.
        camera(activity, null, Activity.RESULT_CANCELED)
        assertEquals("拍照已取消", ShadowToast.getTextOfLatestToast())

        take.performClick()
        // The camera reports success, but the file is not an image, so the preview stays hidden.
        camera(activity, "not a picture".toByteArray())
        assertEquals("无法加载图片", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.imagePreview).visibility)

        // With the feature off, the tap only toasts; the feature is turned back on for the rest of
        // the test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        take.performClick()
        assertEquals("设备没有可用的相机", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)

        take.performClick()
        camera(activity, question("1+1="))
        // The server answers every request with HTTP 500, and the screen shows the same message in
        // the result view and as a toast.
        FixedJsonServer(status = 500, body = """{"error":{"message":"overloaded"}}""").use { server ->
            throughProxy(server) {
                solve.performClick()
                waitFor { solve.isEnabled }
            }
        }
        val message = "解题失败：服务返回错误（HTTP 500），请稍后重试"
        assertEquals(message, activity.findViewById<TextView>(R.id.tvResult).text.toString())
        assertEquals(message, ShadowToast.getTextOfLatestToast())

        // a retake the camera reports done but that cannot be read keeps the last photo drawable
        activity.findViewById<View>(R.id.btnRetake).performClick()
        camera(activity, "not a picture".toByteArray())
        assertEquals("无法加载图片", ShadowToast.getTextOfLatestToast())
        drawScreen(activity, "photo-search-unreadable-retake")
    }

    @Test
    fun answersOfEachJsonShapeAreFormatted() {
        val activity = Robolectric.buildActivity(PhotoSearchActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.btnTakePhoto).performClick()
        camera(activity, question("2+2="))
        val hint = activity.findViewById<TextView>(R.id.tvHint)
        val result = activity.findViewById<TextView>(R.id.tvResult)
        // The question's fields without the answer; each shape below adds answer and answer_latex.
        val question = """"question_type":"choice","subject_guess":"math","stem":"哪些是偶数？",""" +
            """"options":{"A":"2","B":"3","C":"4"},"ocr_confidence":"high","steps":["2 和 4 能被 2 整除"],"confidence":"high""""
        // A string answer is shown as is, a list in brackets, null as unknown, and a number as its
        // text. The LaTeX line appears only when answer_latex is present and not null.
        val shapes = listOf(
            """"answer":"B","answer_latex":"x=2"""" to "答案：B\nLaTeX：x=2",
            """"answer":["A","C"],"answer_latex":null""" to "答案：[A, C]",
            """"answer":null""" to "答案：unknown",
            """"answer":3.5,"answer_latex":["3.5"]""" to "答案：3.5\nLaTeX：[3.5]"
        )
        FixedJsonServer().use { server ->
            throughProxy(server) {
                for ((answer, shown) in shapes) {
                    // One completion answers both models: OCR reads the question fields, solving the answer fields.
                    val content = "```json\n{$question,$answer}\n```"
                    // Gson().toJson turns the content into a quoted, escaped JSON string for the
                    // message's content field.
                    server.body = """{"choices":[{"message":{"role":"assistant","content":${Gson().toJson(content)}}}]}"""
                    activity.findViewById<View>(R.id.btnSolve).performClick()
                    waitFor { hint.text.toString() == "已完成识别与解题" }
                    val text = result.text.toString()
                    // Options are listed as "letter. value" lines in key order.
                    assertTrue(text, text.contains("选项：\nA. 2\nB. 3\nC. 4\n"))
                    assertTrue(text, text.contains("1. 2 和 4 能被 2 整除\n\n$shown\n\n把握度：high"))
                }
            }
        }
    }

    /** A JPEG of [text] in big black digits on white, as a person would photograph it. */
    private fun question(text: String): ByteArray {
        // 900×300 leaves room for 150-px digits drawn from x 60 on baseline 200.
        val bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawText(text, 60f, 200f, Paint().apply { color = Color.BLACK; textSize = 150f; isAntiAlias = true })
        }
        // Compressed as JPEG at quality 90; camera() writes these bytes into the uri the app
        // passed.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** The person answers the camera permission request the screen made. */
    private fun answerPermission(activity: Activity, grant: Boolean) {
        // The permission request shows up as a started activity with the standard action and
        // permission-name extras; it must ask for CAMERA alone.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(Manifest.permission.CAMERA), names.toList())
        // The grant is recorded on the application before the answer is delivered, so the screen's
        // permission check sees it.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Delivered as the result of that request, with the same names and one matching result
        // code; idling the looper then runs the callbacks.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(answer)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The camera's part: writes [jpeg] into the uri the app passed and answers [result]. */
    private fun camera(activity: Activity, jpeg: ByteArray?, result: Int = Activity.RESULT_OK) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        @Suppress("DEPRECATION")
        val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // A null jpeg writes nothing, as when the photo was cancelled.
        if (jpeg != null) activity.contentResolver.openOutputStream(uri)!!.use { it.write(jpeg) }
        shadowOf(activity).receiveResult(started.intent, result, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper's tasks one by one until [done], waiting for the models' answers (bounded). */
    private fun waitFor(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // Limited to 30 seconds, so a condition that is never met fails with "timed out" instead
        // of hanging.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs one task at a time so done() is checked between tasks; when the looper is idle,
            // sleeps briefly to let background work post more.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
    }

    /** Sends the app's HTTP requests through [server], which answers them in the models' place. */
    private fun throughProxy(server: FixedJsonServer, block: () -> Unit) {
        val saved = ProxySelector.getDefault()
        // Sends all traffic as an HTTP proxy to the server's local port, whatever host the app
        // asked for.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", URI(server.baseUrl).port))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI?) = listOf(proxy)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        try {
            block()
        } finally {
            // Restores the previous selector even if the block throws, so later tests connect
            // directly again.
            ProxySelector.setDefault(saved)
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text.
     */
    private fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }
}
