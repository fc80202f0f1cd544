/*
 * Turns a photo of a question into a structured reading and then a solution, through two model
 * calls in sequence. The bitmap is compressed to JPEG and sent as Base64 with the OCR prompt to
 * the vision client, and the JSON object in its reply becomes an OcrResult. That result is then
 * rendered as labelled text for the reasoning client, whose JSON reply becomes a SolveResult. Both
 * system prompts are read lazily from the app's assets, and the optional callback is told before
 * and after each stage.
 */
package com.brileria.jsq.pictureanswer

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.google.gson.Gson
import java.io.ByteArrayOutputStream

/**
 * 图片搜答服务（双模型模式）。
 *
 * 流程：
 * 1. 视觉模型（OCR）识别图片中的题目，输出结构化数据
 * 2. 推理模型解题
 */
class PictureAnswerService(
    private val context: Context,
    private val visionClient: DeepseekChatClient,
    private val reasoningClient: DeepseekChatClient,
    private val gson: Gson = Gson()
) {
    /**
     * 双模型模式：两个模型协作完成识别并解题。
     */
    suspend fun solveWithDualModel(
        bitmap: Bitmap,
        quality: Int = 75,
        callback: ProgressCallback? = null
    ): DualModelResult {
        // OCR 阶段
        callback?.onOcrStarted()
        // The solve stage is built only from this OCR result, so it must finish first; the image
        // itself never reaches the reasoning model.
        val ocrResult = performOcr(bitmap, quality)
        callback?.onOcrCompleted(ocrResult)

        // 推理阶段
        callback?.onSolveStarted()
        val solveResult = performSolve(ocrResult)
        callback?.onSolveCompleted(solveResult)

        return DualModelResult(ocrResult, solveResult)
    }

    /**
     * The asset is read on first use and then kept for this service instance, so a missing file
     * throws at the first OCR call.
     */
    private val ocrPrompt: String by lazy {
        readAssetText("picture_answer/OCR_PROMPT_ZH.txt")
    }

    private val solvePrompt: String by lazy {
        readAssetText("picture_answer/SOLVE_PROMPT_ZH.txt")
    }

    private suspend fun performOcr(bitmap: Bitmap, quality: Int): OcrResult {
        val imageBase64 = bitmapToBase64(bitmap, quality)
        val ocrResponse = visionClient.visionCompletion(
            systemPrompt = ocrPrompt,
            userContent = "请识别图片中的题目内容，包括文字和数学公式。只做识别，不要解题！",
            imageBase64 = imageBase64,
            mimeType = "image/jpeg"
        )
        val ocrJson = visionClient.extractJsonObject(ocrResponse)
        // Gson maps the extracted object using the snake_case names from the SerializedName
        // annotations.
        return gson.fromJson(ocrJson, OcrResult::class.java)
    }

    private suspend fun performSolve(ocrResult: OcrResult): SolveResult {
        // Each optional section is added only when its collection is non-null and non-empty. For
        // example, options {A: 1, B: 2} add a blank line, a "选项：" heading and the lines "A. 1" and
        // "B. 2".
        val userContent = buildString {
            appendLine("题目类型：${ocrResult.questionType}")
            appendLine("学科：${ocrResult.subjectGuess}")
            appendLine()
            appendLine("题干：")
            appendLine(ocrResult.stem)
            if (ocrResult.options?.isNotEmpty() == true) {
                appendLine()
                appendLine("选项：")
                ocrResult.options.forEach { (key, value) ->
                    appendLine("$key. $value")
                }
            }
            if (ocrResult.figures?.isNotEmpty() == true) {
                appendLine()
                appendLine("图形描述：")
                ocrResult.figures.forEach { appendLine("- $it") }
            }
            if (ocrResult.tables?.isNotEmpty() == true) {
                appendLine()
                appendLine("表格描述：")
                ocrResult.tables.forEach { appendLine("- $it") }
            }
            if (ocrResult.unclearParts?.isNotEmpty() == true) {
                appendLine()
                // Unclear fragments are passed on so the solver knows which parts of the reading
                // may be wrong.
                appendLine("注意：以下部分识别不清晰：")
                ocrResult.unclearParts.forEach { appendLine("- $it") }
            }
        }

        val solveResponse = reasoningClient.chatCompletion(solvePrompt, userContent)
        val solveJson = reasoningClient.extractJsonObject(solveResponse)
        return gson.fromJson(solveJson, SolveResult::class.java)
    }

    private fun bitmapToBase64(bitmap: Bitmap, quality: Int): String {
        val outputStream = ByteArrayOutputStream()
        // Quality runs from 0 to 100, with 75 by default; a lower value gives a smaller upload at
        // the cost of a blurrier image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    private fun readAssetText(path: String): String {
        // The use block closes the asset stream even if reading fails.
        return context.assets.open(path).use { inputStream ->
            inputStream.bufferedReader().readText()
        }
    }

    /**
     * 进度回调接口。
     */
    interface ProgressCallback {
        fun onOcrStarted()
        fun onOcrCompleted(ocrResult: OcrResult)
        fun onSolveStarted()
        fun onSolveCompleted(solveResult: SolveResult)
        fun onError(step: String, error: String)
    }
}
