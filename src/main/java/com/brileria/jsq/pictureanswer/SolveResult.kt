/*
 * Holds a parsed solve reply: its steps, the answer and its LaTeX form as raw JSON, a confidence
 * label and warnings.
 */
package com.brileria.jsq.pictureanswer

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class SolveResult(
    val steps: List<String> = emptyList(),
    val answer: JsonElement? = null,
    @SerializedName("answer_latex")
    val answerLatex: JsonElement? = null,
    val confidence: String = "low",
    val warnings: List<String>? = null,
)
