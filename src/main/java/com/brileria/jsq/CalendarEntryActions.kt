/*
 * Declares one action per button on the calendar entry page; each receives the current
 * AppCompatActivity to open its screen from, and implementations decide how each screen opens.
 */
package com.brileria.jsq

import androidx.appcompat.app.AppCompatActivity

/**
 * 日历入口页各按钮打开的界面
 */
interface CalendarEntryActions {
    fun openCalendar(activity: AppCompatActivity)
    fun openAlmanac(activity: AppCompatActivity)
    fun openWeather(activity: AppCompatActivity)
    fun openAuspiciousDays(activity: AppCompatActivity)
    fun openFortuneTelling(activity: AppCompatActivity)
    fun openNaming(activity: AppCompatActivity)
}
