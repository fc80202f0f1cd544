/*
 * Builds a chat client from the build-time key and base URL, trimming stray whitespace from each.
 */
package com.brileria.jsq.calendar.ui

import com.brileria.jsq.BuildConfig
import com.brileria.jsq.pictureanswer.DeepseekChatClient

private val DeepseekClientFactory = { 
    DeepseekChatClient(
        BuildConfig.DEEPSEEK_API_KEY.trim(),
        BuildConfig.DEEPSEEK_BASE_URL.trim(),
        "deepseek-chat".trim()
    )
}
