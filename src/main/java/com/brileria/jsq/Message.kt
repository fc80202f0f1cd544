/*
 * One chat entry: HTML content, display time and its direction.
 */
package com.brileria.jsq

/**
 * 聊天消息：内容为 HTML 文本（已转义的用户输入或带格式的回复）
 */
data class Message(
    val content: String,
    val time: String,
    val type: MessageType
)

enum class MessageType {
    SENT,
    RECEIVED
}
