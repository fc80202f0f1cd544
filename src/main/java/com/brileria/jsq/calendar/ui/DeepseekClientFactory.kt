package com.brileria.jsq.calendar.ui

import com.brileria.jsq.pictureanswer.DeepseekChatClient

/**
 * Each call builds a new client; the values are trimmed before use.
 */
private val DeepseekClientFactory = { 
    DeepseekChatClient(
        "YOUR_DEEPSEEK_API_KEY".trim(),
        "https://api.deepseek.com".trim(),
        "deepseek-chat".trim()
    )
}
