/*
 * Drives a capture-and-solve screen: once camera permission is granted, the system camera writes a
 * JPEG into a cache file exposed through a FileProvider URI, and the result callback decodes that
 * file into a downsampled preview bitmap. Tapping solve hands that bitmap to PictureAnswerService,
 * built lazily from a vision client and a reasoning client, while a ProgressCallback rewrites the
 * hint and result views as the two stages run. When solveWithDualModel returns, the OCR fields and
 * solve result are assembled into one text block, and failures are mapped to a user message and a
 * logged debug summary. The photo path survives activity recreation through saved state, and the
 * preview bitmap belongs to this activity, recycled when replaced and in onDestroy.
 */
package com.brileria.jsq

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.brileria.jsq.pictureanswer.DeepseekChatClient
import com.brileria.jsq.pictureanswer.OcrResult
import com.brileria.jsq.pictureanswer.PictureAnswerService
import com.brileria.jsq.pictureanswer.SolveResult
import com.brileria.jsq.utils.AppErrorMapper
import com.brileria.jsq.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 拍照搜题页面
 * 功能：拍照 → OCR识别 → 大模型解题
 */
class PhotoSearchActivity : AppCompatActivity() {

    /**
     * Assigned in initViews, so none of these may be read before onCreate has called it; a
     * lateinit read before assignment throws.
     */
    private lateinit var btnBack: ImageView
    private lateinit var btnTakePhoto: MaterialButton
    private lateinit var btnRetake: MaterialButton
    private lateinit var btnSolve: MaterialButton
    private lateinit var imagePreview: ImageView
    private lateinit var placeholderContainer: LinearLayout
    private lateinit var tvHint: TextView
    private lateinit var progressSolve: ProgressBar
    private lateinit var scrollResult: ScrollView
    private lateinit var tvResult: TextView
    private val tag = "PhotoSearchActivity"
    /**
     * SupervisorJob keeps one failed solve from cancelling the scope for later ones, and
     * Main.immediate runs launched code on the main thread, so view writes after the suspending
     * call need no thread switch; onDestroy cancels it.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // ===== 双客户端（延迟初始化）=====

    /** OCR 识图用：阿里云通义千问 qwen-vl-max（视觉模型）*/
    private val visionClient: DeepseekChatClient by lazy {
        // Built on first access only, which happens through pictureAnswerService inside
        // startSolveFlow after both key checks; key and base URL are trimmed first.
        DeepseekChatClient(
            apiKey  = BuildConfig.QWEN_API_KEY.trim(),
            baseUrl = BuildConfig.QWEN_BASE_URL.trim(),
            model   = "qwen-vl-max"
        )
    }

    /** 深度解题用：DeepSeek deepseek-chat（文字推理模型）*/
    private val reasoningClient: DeepseekChatClient by lazy {
        DeepseekChatClient(
            apiKey  = BuildConfig.DEEPSEEK_API_KEY.trim(),
            baseUrl = BuildConfig.DEEPSEEK_BASE_URL.trim(),
            model   = "deepseek-chat"
        )
    }

    /** 拍照搜题 Service */
    private val pictureAnswerService: PictureAnswerService by lazy {
        // Passes applicationContext, so anything the service keeps of the context is not this
        // activity.
        PictureAnswerService(applicationContext, visionClient, reasoningClient)
    }

    // 当前预览的 Bitmap（供 OCR + 解题流程复用）
    private var currentPreviewBitmap: Bitmap? = null
    // 拍照临时文件
    private var currentPhotoFile: File? = null
    /**
     * Set together with currentPhotoFile in launchCamera but not saved across recreation;
     * showCapturedImage reads only the file.
     */
    private var currentPhotoUri: Uri? = null

    // ===== 权限请求 =====
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // A grant goes straight to launchCamera, which still checks that the device has a
            // camera.
            launchCamera()
        } else {
            Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show()
        }
    }

    // ===== 拍照回调 =====
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // success is true only when the camera app reports saving into the URI passed in
            // launchCamera; the image is read back from currentPhotoFile.
            showCapturedImage()
        } else {
            // A cancelled capture leaves the current preview and currentPreviewBitmap untouched.
            Toast.makeText(this, "拍照已取消", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The decor view flags are set before the layout is inflated; initViews pads the top bar
        // to match.
        setupStatusBar()
        setContentView(R.layout.activity_photo_search)
        // 相机在前台时页面可能被系统重建，恢复拍照文件路径以接收拍照结果
        currentPhotoFile = savedInstanceState?.getString("photo_path")?.let { File(it) }

        // initViews sets the initial visibilities, so it must run after setContentView and before
        // the listeners are attached.
        initViews()
        setupClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only once a capture has been started; the key must match the one read back in
        // onCreate.
        currentPhotoFile?.let { outState.putString("photo_path", it.absolutePath) }
    }

    private fun setupStatusBar() {
        // 布局延伸到状态栏下方
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
    }

    private fun initViews() {
        btnBack = findViewById(R.id.btnBack)
        btnTakePhoto = findViewById(R.id.btnTakePhoto)
        btnRetake = findViewById(R.id.btnRetake)
        btnSolve = findViewById(R.id.btnSolve)
        imagePreview = findViewById(R.id.imagePreview)
        placeholderContainer = findViewById(R.id.placeholderContainer)
        tvHint = findViewById(R.id.tvHint)
        progressSolve = findViewById(R.id.progressSolve)
        scrollResult = findViewById(R.id.scrollResult)
        tvResult = findViewById(R.id.tvResult)

        // 顶部栏：适配状态栏高度
        val topBar = findViewById<LinearLayout>(R.id.topBarContainer)
        // Because the layout extends under the status bar, the top bar is padded by its height, or
        // by nothing when the dimension is not found.
        topBar.setPadding(0, getStatusBarHeight(), 0, 0)

        // 初始状态：未拍照
        placeholderContainer.visibility = View.VISIBLE
        imagePreview.visibility = View.GONE
        btnRetake.visibility = View.GONE
        btnSolve.visibility = View.GONE
        progressSolve.visibility = View.GONE
        scrollResult.visibility = View.GONE
    }

    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when no platform dimension of that name exists, which the check
        // below turns into zero padding.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun setupClickListeners() {
        btnBack.setOnClickListener { finish() }

        btnTakePhoto.setOnClickListener {
            // Both buttons take the same path; the shown photo is replaced only after a new
            // capture succeeds and decodes.
            checkCameraPermissionAndTakePhoto()
        }

        btnRetake.setOnClickListener {
            checkCameraPermissionAndTakePhoto()
        }

        btnSolve.setOnClickListener {
            startSolveFlow()
        }
    }

    /**
     * 检查相机权限，无权限则申请，有则直接拍照
     */
    private fun checkCameraPermissionAndTakePhoto() {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED -> {
                launchCamera()
            }
            // The rationale case shows an explanation toast and then makes the same request as the
            // default branch.
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> {
                Toast.makeText(this, "需要相机权限来拍摄题目照片", Toast.LENGTH_LONG).show()
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
            else -> {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    /**
     * 打开系统相机拍照，照片保存到应用专属目录
     */
    private fun launchCamera() {
        // Checked before any file is created, so no temp file is made on a device without a
        // camera.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(this, "设备没有可用的相机", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val photoFile = createImageFile()
            // Stored before launching so the result callback and onSaveInstanceState can find the
            // file.
            currentPhotoFile = photoFile
            // The authority must match a provider declared in the manifest whose paths cover the
            // cache photos directory; otherwise getUriForFile throws, and the catch below shows a
            // toast.
            val photoUri = FileProvider.getUriForFile(
                this,
                "com.brileria.jsq.TTFileProvider",
                photoFile
            )
            currentPhotoUri = photoUri
            takePictureLauncher.launch(photoUri)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "无法启动相机: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 创建拍照图片的临时文件
     * 存放到应用私有目录，FileProvider 授权访问
     */
    private fun createImageFile(): File {
        // The timestamp is only a prefix; createTempFile adds a unique part, so two captures in
        // the same second still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "PHOTO_${timeStamp}_"
        // If the directory cannot be created, createTempFile throws an IOException that
        // launchCamera catches.
        val storageDir = File(cacheDir, "photos").apply {
            if (!exists()) mkdirs()
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * 拍照成功后：显示图片预览 + 切换按钮状态
     */
    private fun showCapturedImage() {
        // Returns silently when no path was recorded or the file is gone, leaving the screen
        // unchanged.
        val photoFile = currentPhotoFile ?: return
        if (!photoFile.exists()) return

        // The old bitmap stays on the preview until the new one replaces it; it is recycled only then,
        // so a photo that cannot be decoded leaves the previous one shown and usable.
        val oldBitmap = currentPreviewBitmap

        // Both bounds are 1024, but power-of-two sampling can leave the decoded image larger; see
        // calculateInSampleSize.
        val bitmap = decodeSampledBitmapFromFile(photoFile.absolutePath, 1024, 1024)
        // On success the hint, progress and result area are reset, so an earlier answer is not
        // shown beside the new photo.
        if (bitmap != null) {
            currentPreviewBitmap = bitmap
            imagePreview.setImageBitmap(bitmap)
            // 回收旧的 Bitmap，避免 OOM
            oldBitmap?.recycle()
            imagePreview.visibility = View.VISIBLE
            placeholderContainer.visibility = View.GONE

            btnRetake.visibility = View.VISIBLE
            btnSolve.visibility = View.VISIBLE
            tvHint.text = "题目已拍摄，点击【解题】开始识别"
            progressSolve.visibility = View.GONE
            scrollResult.visibility = View.GONE
            tvResult.text = ""

            Toast.makeText(this, "拍照成功！", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "无法加载图片", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 开始解题流程
     * 调用 PictureAnswerService，显示进度 + 结果
     */
    private fun startSolveFlow() {
        // API Key 校验
        if (BuildConfig.QWEN_API_KEY.isBlank()) {
            Toast.makeText(this, "未配置通义千问 API Key（请在 local.properties 中设置 QWEN_API_KEY）", Toast.LENGTH_LONG).show()
            return
        }
        // Both keys are checked before anything else, so the lazy clients are built only from
        // non-blank keys; isBlank also rejects whitespace-only values.
        if (BuildConfig.DEEPSEEK_API_KEY.isBlank()) {
            Toast.makeText(this, "未配置 DeepSeek API Key（请在 local.properties 中设置 DEEPSEEK_API_KEY）", Toast.LENGTH_LONG).show()
            return
        }

        // Copied into a local so the coroutine works on the bitmap present at tap time.
        val bitmap = currentPreviewBitmap
        if (bitmap == null) {
            Toast.makeText(this, "请先拍摄题目", Toast.LENGTH_SHORT).show()
            return
        }

        // 进入解题状态
        btnSolve.isEnabled = false
        // Solve and retake stay disabled until the finally block, so repeated taps cannot start a
        // second run.
        btnRetake.isEnabled = false
        progressSolve.visibility = View.VISIBLE
        scrollResult.visibility = View.GONE
        tvResult.text = ""
        tvHint.text = "[1/2] 正在识别题目..."

        activityScope.launch {
            try {
                // 双模型流水线，通过 ProgressCallback 实时更新 UI
                val callback = object : PictureAnswerService.ProgressCallback {
                    override fun onOcrStarted() {
                        tvHint.text = "[1/2] 正在识别题目（通义千问）..."
                    }
                    override fun onOcrCompleted(ocrResult: OcrResult) {
                        // OCR 完成后立即展示识别结果，让用户过目
                        val sb = StringBuilder()
                        sb.append("【识别完成】\n")
                        sb.append("类型：${ocrResult.questionType} | 学科：${ocrResult.subjectGuess} | 置信度：${ocrResult.ocrConfidence}\n")
                        // The trimmed stem is cut to 200 characters, with "..." added only when
                        // longer: a 250-character stem shows 200 plus "...", while one of 200 or
                        // fewer is shown whole.
                        sb.append("题目：${ocrResult.stem.trim().take(200)}")
                        if (ocrResult.stem.trim().length > 200) sb.append("...")
                        // options may be null, so isNullOrEmpty guards both the null and the empty
                        // case.
                        if (!ocrResult.options.isNullOrEmpty()) {
                            sb.append("\n\n选项：\n")
                            ocrResult.options.forEach { (label, text) ->
                                sb.append("$label. ${text.trim()}").append('\n')
                            }
                        }
                        tvResult.text = sb.toString()
                        scrollResult.visibility = View.VISIBLE
                        tvHint.text = "[2/2] 正在解题（DeepSeek）..."
                    }
                    override fun onSolveStarted() {
                        tvHint.text = "[2/2] 正在解题（DeepSeek）..."
                    }
                    // Left empty because the final text is built from the returned result after
                    // the call.
                    override fun onSolveCompleted(solveResult: SolveResult) { }
                    override fun onError(step: String, error: String) {
                        // Only the result area changes here; hint and progress are left as they
                        // are until the catch or finally block runs.
                        tvResult.text = "[$step] $error"
                        scrollResult.visibility = View.VISIBLE
                    }
                }
                // Suspends until both stages finish; because of the scope's dispatcher, everything
                // after it runs on the main thread.
                val twoStageResult = pictureAnswerService.solveWithDualModel(bitmap = bitmap, callback = callback)
                val solveResult = twoStageResult.solveResult

                // A null or JSON-null answer becomes "unknown".
                val displayAnswer = formatAnswer(solveResult.answer)

                val resultText = buildString {
                    appendLine("【本题由AI识别解答】")
                    appendLine()
                    appendLine("【题目识别】")
                    appendLine("类型：${twoStageResult.ocrResult.questionType}")
                    appendLine("学科：${twoStageResult.ocrResult.subjectGuess}")
                    appendLine()
                    appendLine("题干：")
                    appendLine(twoStageResult.ocrResult.stem.trim())
                    if (!twoStageResult.ocrResult.options.isNullOrEmpty()) {
                        appendLine()
                        appendLine("选项：")
                        twoStageResult.ocrResult.options.forEach { (label, text) ->
                            appendLine("$label. ${text.trim()}")
                        }
                    }
                    // unclearParts is nullable; comparing with true treats null the same as an
                    // empty list.
                    if (twoStageResult.ocrResult.unclearParts?.isNotEmpty() == true) {
                        appendLine()
                        appendLine("[注意] 以下部分识别不清：")
                        twoStageResult.ocrResult.unclearParts.forEach { appendLine("- $it") }
                    }
                    appendLine()
                    appendLine("═".repeat(30))
                    appendLine()
                    appendLine("【解题过程】")
                    if (!solveResult.warnings.isNullOrEmpty()) {
                        appendLine("提示：")
                        solveResult.warnings.forEach { appendLine("- $it") }
                        appendLine()
                    }
                    appendLine("解题步骤：")
                    // Steps are numbered from 1, so index 0 prints as "1.".
                    solveResult.steps.forEachIndexed { idx, step ->
                        appendLine("${idx + 1}. ${step.trim()}")
                    }
                    appendLine()
                    appendLine("答案：$displayAnswer")
                    val latex = formatAnswer(solveResult.answerLatex)
                    // The LaTeX line is hidden when the value is missing (formatAnswer returns
                    // "unknown"), blank, or literally the string "unknown".
                    if (latex.isNotBlank() && latex != "unknown") {
                        appendLine("LaTeX：$latex")
                    }
                    appendLine()
                    appendLine("把握度：${solveResult.confidence}")
                    // append rather than appendLine, so the text has no trailing newline.
                    append("OCR置信度：${twoStageResult.ocrResult.ocrConfidence}")
                }

                tvResult.text = resultText
                scrollResult.visibility = View.VISIBLE
                tvHint.text = "已完成识别与解题"
            } catch (e: Exception) {
                // 页面销毁取消了解题，不是失败：作用域已取消时（包括取消后才结束的请求抛出的异常）直接结束
                ensureActive()
                // 记录 SOLVE 阶段的异常并提示用户
                val errorMsg = AppErrorMapper.toUserMessage("SOLVE", e)
                // The user sees only errorMsg; the debug summary goes to the log together with the
                // throwable.
                val debugMsg = AppErrorMapper.toDebugSummary("SOLVE", e)

                AppLogger.e(tag, debugMsg, e)

                tvResult.text = errorMsg
                scrollResult.visibility = View.VISIBLE
                Toast.makeText(this@PhotoSearchActivity, errorMsg, Toast.LENGTH_LONG).show()
            } finally {
                // Runs on success, failure and cancellation alike, so the buttons are always
                // re-enabled and the progress bar hidden.
                progressSolve.visibility = View.GONE
                btnSolve.isEnabled = true
                btnRetake.isEnabled = true
            }
        }
    }

    /**
     * 格式化答案为可读字符串
     */
    private fun formatAnswer(answer: JsonElement?): String {
        // Both a Kotlin null and JsonNull map to "unknown", the value the LaTeX check compares
        // against.
        if (answer == null || answer == JsonNull.INSTANCE) return "unknown"
        return when (answer) {
            is JsonPrimitive -> {
                // String primitives lose their JSON quotes: "x=2" gives x=2, while the number 3
                // gives 3 and true gives true.
                if (answer.isString) answer.asString else answer.toString()
            }
            is JsonArray -> {
                // Elements are joined with ", ": the array ["A", 2, null] gives [A, 2, null];
                // objects and nested arrays keep their JSON text.
                answer.joinToString(prefix = "[", postfix = "]") {
                    when (it) {
                        is JsonPrimitive -> if (it.isString) it.asString else it.toString()
                        JsonNull.INSTANCE -> "null"
                        else -> it.toString()
                    }
                }
            }
            else -> answer.toString()
        }
    }

    /**
     * 从文件路径加载 Bitmap（按 inSampleSize 降采样）
     */
    private fun decodeSampledBitmapFromFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        // 1. 只读取尺寸信息
        val options = BitmapFactory.Options().apply {
            // This pass allocates no pixels and only fills outWidth and outHeight; for an
            // unreadable file they are -1, which yields a sample size of 1 and a null final
            // decode.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(path, options)

        // 2. 计算 inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // 3. 真正解码
        options.inJustDecodeBounds = false
        // RGB_565 uses 2 bytes per pixel and has no alpha: a 2000x1500 image takes 6,000,000 bytes
        // instead of 12,000,000 with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565

        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * 计算 inSampleSize
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        // The factor doubles while both halved dimensions stay at or above the request: 4000x3000
        // halves to 2000x1500, factor 1 passes and becomes 2, then 1000 fails, so it returns 2 and
        // decodes about 2000x1500.
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // A 3000x2000 photo halves to 1500x1000; 1000 is below 1024 at once, so it keeps
            // factor 1 and decodes at full size.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        // The factor starts at 1 and only doubles, so this floor never changes the result.
        return inSampleSize.coerceAtLeast(1)
    }

    /**
     * The scope is cancelled before the bitmap is recycled, so the catch in startSolveFlow sees an
     * inactive scope and skips its error handling.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 协程作用域清理：取消所有子协程，避免内存泄漏
        activityScope.cancel()
        // 回收 Bitmap
        currentPreviewBitmap?.recycle()
        // Cleared after recycling so nothing later reads a recycled bitmap through this field.
        currentPreviewBitmap = null
    }

}
