/*
 * Groups event names under category labels for picking auspicious days, and builds one merged list
 * of every event across those categories.
 */
package com.brileria.jsq.calendar.data.model

/**
 * 吉日事件分类 - 用于吉日择选功能
 */
object AuspiciousEvents {

    /**
     * Names repeat across categories: "嫁娶" sits in both 热门 and 婚姻, for example.
     */
    val categories = mapOf(
        "热门" to listOf(
            "嫁娶", "开市", "置产", "入宅", "出行",
            "盖屋", "会亲友", "订盟", "祈福"
        ),
        "婚姻" to listOf("嫁娶", "安床", "纳采", "问名", "纳婿", "合帐"),
        "生活" to listOf(
            "会亲友", "入学", "伐木", "探病", "出行",
            "理发", "栽种", "针灸", "扫舍", "习艺", "求医", "移徙"
        ),
        "工商" to listOf(
            "开市", "赴任", "立券", "开仓", "订盟", "交易",
            "出货财", "纳财", "置产"
        ),
        "建筑" to listOf(
            "入宅", "动土", "作梁", "盖屋", "作灶",
            "上梁", "开渠", "造仓", "掘井"
        ),
        "祭祀" to listOf(
            "祭祀", "祈福", "安香", "求嗣", "入殓",
            "修坟", "开光", "安葬", "行丧"
        )
    )

    val allEvents: List<String> by lazy {
        // Built once on first use. distinct keeps first occurrences in category order, so "出行"
        // appears once, at its 热门 position.
        categories.values.flatten().distinct()
    }
}
