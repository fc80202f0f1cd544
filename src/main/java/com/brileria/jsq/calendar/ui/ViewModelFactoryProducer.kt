/*
 * Supplies the activity's default ViewModel factory as a () -> Factory producer that reads it on
 * each call.
 */
package com.brileria.jsq.calendar.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
