/*
 * Groups three LifeStage entries, none of them declared nullable.
 */
package com.brileria.jsq.calendar.data.model

data class LifeStages(
    val youth: LifeStage,
    val middle: LifeStage,
    val elder: LifeStage
)
