/*
 * Used as a (String) -> Unit callback: picking a city dismisses the dialog, then passes that city
 * to the activity.
 */
package com.brileria.jsq.calendar.ui

import androidx.appcompat.app.AlertDialog

/**
 * 城市选择回调处理类（用于城市选择器弹窗）
 */
class CitySelectedHandler(
    private val dialog: AlertDialog,
    private val activity: WeatherMainActivity
) : (String) -> Unit {
    override fun invoke(city: String) {
        dialog.dismiss()
        activity.onCitySelected(city)
    }
}
