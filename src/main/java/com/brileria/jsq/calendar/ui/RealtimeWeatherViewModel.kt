/*
 * Keeps the realtime weather screen state in a StateFlow and fills it from the repository,
 * exposing only the read-only state to observers. Each call to loadRealtimeWeather cancels any
 * earlier load, sets the loading or refreshing flag and clears the error, then writes either the
 * fetched data or the failure message.
 */
package com.brileria.jsq.calendar.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brileria.jsq.calendar.data.model.RealtimeWeatherData
import com.brileria.jsq.calendar.data.repository.CalendarRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RealtimeWeatherViewModel(
    private val repository: CalendarRepository
) : ViewModel() {

    private val _state = MutableStateFlow(RealtimeWeatherState())
    val state: StateFlow<RealtimeWeatherState> = _state.asStateFlow()
    private var loadJob: Job? = null

    fun loadRealtimeWeather(
        cityId: String,
        fresh: Int = 0,
        isManual: Boolean = false
    ) {
        // Cancelling the earlier job stops a slower, older response from overwriting the result of
        // a newer request.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Full loading indicator only when nothing is shown yet and the load was not user-triggered
            _state.update { prev ->
                prev.copy(
                    isLoading = prev.data == null && !isManual,
                    isRefreshing = isManual,
                    error = null
                )
            }

            repository.getRealtimeWeather(
                cityId = cityId,
                fresh = fresh
            ).onSuccess { data ->
                _state.update {
                    // Clears both indicators and any stale error in the same update that stores
                    // the new data.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = null,
                        data = data
                    )
                }
            }.onFailure { throwable ->
                _state.update {
                    // Data is left untouched, so a failed refresh keeps showing the last
                    // successful result alongside the error message.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = throwable.message
                    )
                }
            }
        }
    }

    /**
     * The default values mean nothing has loaded yet, with no indicator shown and no error.
     */
    data class RealtimeWeatherState(
        val isLoading: Boolean = false,
        val isRefreshing: Boolean = false,
        val error: String? = null,
        val data: RealtimeWeatherData? = null
    )
}
