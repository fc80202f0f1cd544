package com.brileria.jsq.calendar.data.model

/**
 * 婚姻人生三阶段
 */
data class MarriageLifeStages(
    val youth: MarriageStage,      // 青年期
    val middle: MarriageStage,     // 中年期
    val elder: MarriageStage       // 晚年期
)
