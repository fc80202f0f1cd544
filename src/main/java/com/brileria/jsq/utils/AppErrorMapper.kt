/*
 * Turns a failure into either a short user-facing message or a debug string. toUserMessage first
 * walks to the deepest cause, picks a prefix from the step name, then picks a detail in a fixed
 * order: exception type first, then an HTTP status parsed from the message, then an "API key"
 * mention, then the raw message. toDebugSummary instead keeps every throwable in the chain.
 */
package com.brileria.jsq.utils

import com.google.gson.JsonParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object AppErrorMapper {
    fun toUserMessage(step: String, t: Throwable): String {
        val root = rootCause(t)
        val prefix = when (step) {
            "OCR" -> "识别失败"
            "SOLVE" -> "解题失败"
            else -> "操作失败"
        }

        val httpCode = parseHttpCode(root.message)
        // Order matters: the three specific network exceptions are IOException subclasses, so they
        // must be tested before the generic IOException branch or they would get its text.
        val detail = when {
            root is UnknownHostException -> "网络不可用或DNS解析失败，请检查网络/代理设置"
            root is SocketTimeoutException -> "请求超时，请稍后重试"
            root is ConnectException -> "无法连接到服务，请检查网络/代理设置"
            root is IOException -> "网络异常，请稍后重试"
            root is JsonParseException || root is IllegalStateException -> "服务返回数据格式异常，请稍后重试"
            root is IllegalArgumentException -> root.message ?: "参数错误"
            // Only reached for types not matched above; for example a root message "HTTP 503
            // Service Unavailable" yields code 503.
            httpCode != null -> "服务返回错误（HTTP ${httpCode}），请稍后重试"
            root.message?.contains("API key", ignoreCase = true) == true -> "服务密钥未配置或无效，请检查配置"
            else -> root.message?.takeIf { it.isNotBlank() } ?: "未知错误"
        }

        return "$prefix：$detail"
    }

    fun toDebugSummary(step: String, t: Throwable): String {
        val chain = mutableListOf<String>()
        var current: Throwable? = t
        while (current != null) {
            // Listed outermost first and joined with " <- "; a null message leaves nothing after
            // the colon.
            chain.add("${current::class.java.name}: ${current.message ?: ""}")
            current = current.cause
        }
        return "step=$step; chain=${chain.joinToString(" <- ")}"
    }

    private fun rootCause(throwable: Throwable): Throwable {
        var curr = throwable
        // Stops when there is no cause or when a throwable names itself as its cause.
        while (curr.cause != null && curr.cause !== curr) {
            curr = curr.cause!!
        }
        return curr
    }

    private fun parseHttpCode(message: String?): Int? {
        if (message == null || message.isBlank()) return null
        // Needs "HTTP", whitespace, then exactly three digits on a word boundary, so "HTTP 404"
        // matches but "HTTP/1.1 404" and "HTTP 4040" do not.
        val match = Regex("\\bHTTP\\s+(\\d{3})\\b").find(message) ?: return null
        return match.groupValues.getOrNull(1)?.toIntOrNull()
    }
}
