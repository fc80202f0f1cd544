/*
 * Builds RealtimeWeatherViewModel with the given repository when a ViewModelProvider requests it;
 * any other requested class throws IllegalArgumentException.
 */
package com.brileria.jsq.calendar.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brileria.jsq.calendar.data.repository.CalendarRepository

class RealtimeWeatherViewModelFactory(
    private val repository: CalendarRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        return if (modelClass.isAssignableFrom(RealtimeWeatherViewModel::class.java)) {
            RealtimeWeatherViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
