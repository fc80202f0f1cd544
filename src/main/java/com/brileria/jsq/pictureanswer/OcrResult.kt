package com.brileria.jsq.pictureanswer

import com.google.gson.annotations.SerializedName

/**
 * OCR 模型输出的结果。
 */
data class OcrResult(
    @SerializedName("question_type") val questionType: String = "unknown",
    @SerializedName("subject_guess") val subjectGuess: String = "unknown",
    val stem: String = "",
    val options: Map<String, String>? = null,
    val figures: List<String>? = null,
    val tables: List<String>? = null,
    @SerializedName("ocr_confidence") val ocrConfidence: String = "low",
    @SerializedName("unclear_parts") val unclearParts: List<String>? = null
)
