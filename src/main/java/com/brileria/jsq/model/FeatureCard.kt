package com.brileria.jsq.model

/**
 * 功能卡片数据类
 * 用于描述单个功能卡片信息
 * 
 * @param id 卡片唯一标识符，用于区分不同卡片
 * @param title 卡片标题文本
 * @param description 卡片描述文本，提供功能简介
 * @param iconRes 卡片图标资源ID，可为null
 * @param iconTint 图标颜色Tint，可为null
 */
data class FeatureCard(
    val id: Int,            // 卡片唯一标识
    val title: String,      // 卡片标题
    val description: String,// 卡片描述
    val iconRes: Int? = null, // 图标资源ID，可选
    val iconTint: Int? = null, // 图标颜色，可选
    val gradientColorStart: Int? = null // 卡片强调色，可选
)
