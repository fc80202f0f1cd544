/*
 * Collects the realtime view model's state and mirrors its refresh, loading, data and error into
 * the activity's views. The collect call suspends until the calling coroutine is cancelled.
 */
package com.brileria.jsq.calendar.ui

import android.view.View
import com.brileria.jsq.R

internal suspend fun WeatherMainActivity.collectRealtimeState() {
    realtimeViewModel.state.collect { state ->
        swipeRefresh.isRefreshing = state.isRefreshing

        // The spinner shows only on a first load; a refresh with data already shown relies on the
        // swipe indicator.
        progressRealtime.visibility = if (state.isLoading && state.data == null) View.VISIBLE else View.GONE

        state.data?.let { data ->
            bindRealtimeData(data)
            tvRealtimeError.visibility = View.GONE
            btnRealtimeRetry.visibility = View.GONE
        } ?: run {
            tvRealtimeError.visibility = if (state.error != null) View.VISIBLE else View.GONE
            btnRealtimeRetry.visibility = if (state.error != null) View.VISIBLE else View.GONE
            tvRealtimeError.text = state.error ?: getString(R.string.retry_load)
        }
    }
}
