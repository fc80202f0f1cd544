/*
 * Sends one system message and one user message to an OpenAI-compatible chat-completions endpoint
 * and returns the text of the first choice. chatCompletion sends the user text as a plain JSON
 * string. visionCompletion wraps the text together with an inline image in a parts array. Both go
 * through complete, which builds the body, posts it on the IO dispatcher and reads
 * choices[0].message.content. extractJsonObject is a separate helper that callers apply to that
 * reply text. The Gson and OkHttp instances are made once per client and reused by every call.
 */
package com.brileria.jsq.pictureanswer

import com.brileria.jsq.BuildConfig
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * OpenAI 兼容的对话补全客户端：POST {baseUrl}/v1/chat/completions，Bearer 密钥。
 * 文字模型用 chatCompletion，视觉模型用 visionCompletion。
 */
class DeepseekChatClient(
    private val apiKey: String,
    private val baseUrl: String = BuildConfig.DEEPSEEK_BASE_URL,
    private val model: String = "deepseek-chat"
) {
    private val gson = Gson()
    /**
     * The read timeout counts the gap between bytes, and the whole reply is sent in one piece
     * because stream is false. If the server stays silent for 120 seconds, execute throws.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Gson turns the String into JSON and the parser reads it back as a JsonPrimitive, so quoting
     * is handled: a"b is sent as "a\"b".
     */
    suspend fun chatCompletion(systemPrompt: String, userContent: String, maxTokens: Int = 2048): String =
        complete(systemPrompt, JsonParser.parseString(gson.toJson(userContent)), maxTokens)

    suspend fun visionCompletion(
        systemPrompt: String,
        userContent: String,
        imageBase64: String,
        mimeType: String,
        maxTokens: Int = 2048
    ): String {
        // The user content becomes two parts: a text part, then an image_url part that carries the
        // picture inline as data:<mimeType>;base64,<data>.
        val parts = JsonArray()
        parts.add(JsonObject().apply { addProperty("type", "text"); addProperty("text", userContent) })
        parts.add(JsonObject().apply {
            addProperty("type", "image_url")
            add("image_url", JsonObject().apply { addProperty("url", "data:$mimeType;base64,$imageBase64") })
        })
        return complete(systemPrompt, parts, maxTokens)
    }

    /** 从模型回答中取出 JSON 对象（去掉代码块标记和前后说明文字） */
    fun extractJsonObject(text: String): String {
        // Keeps the span from the first '{' to the last '}', so fences and prose around one object
        // are dropped: for ```json {"a":1} ``` it returns {"a":1}.
        val start = text.indexOf('{')
        val end = text.lastIndexOf('}')
        // If there is no '{', or no '}' after it, check throws IllegalStateException with this
        // message.
        check(start >= 0 && end > start) { "模型回答中没有 JSON 对象" }
        return text.substring(start, end + 1)
    }

    private suspend fun complete(systemPrompt: String, userContent: JsonElement, maxTokens: Int): String =
        withContext(Dispatchers.IO) {
            // A blank key fails before any request is built, and the exception reaches the caller
            // of the suspend function.
            if (apiKey.isBlank()) throw RuntimeException("API key is not configured")
            val messages = JsonArray()
            messages.add(JsonObject().apply { addProperty("role", "system"); addProperty("content", systemPrompt) })
            messages.add(JsonObject().apply { addProperty("role", "user"); add("content", userContent) })
            val body = JsonObject().apply {
                addProperty("model", model)
                add("messages", messages)
                addProperty("max_tokens", maxTokens)
                addProperty("stream", false)
            }
            // trimEnd('/') keeps the path from getting a doubled slash: bases ending in "x" and in
            // "x/" both give x/v1/chat/completions.
            val request = Request.Builder()
                .url(baseUrl.trimEnd('/') + "/v1/chat/completions")
                .header("Authorization", "Bearer $apiKey")
                .post(gson.toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // execute blocks, which is why complete runs on Dispatchers.IO; use closes the
            // response even when a throw leaves the block.
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // A non-2xx status throws with the code and at most the first 200 characters of
                // the body.
                if (!response.isSuccessful) throw RuntimeException("HTTP ${response.code}: ${text.take(200)}")
                // Only the first choice is read. A missing or empty choices array, or content that
                // is not a string, makes this chain throw instead of returning text.
                JsonParser.parseString(text).asJsonObject
                    .getAsJsonArray("choices")[0].asJsonObject
                    .getAsJsonObject("message")
                    .get("content").asString
            }
        }
}
