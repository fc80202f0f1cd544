package com.brileria.jsq.pictureanswer

/** 双模型结果：识别（OCR）与解题 */
data class DualModelResult(
    val ocrResult: OcrResult,
    val solveResult: SolveResult
)
