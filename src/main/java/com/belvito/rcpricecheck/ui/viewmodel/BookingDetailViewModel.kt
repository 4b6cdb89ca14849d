package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.belvito.rcpricecheck.data.repository.RCRepository

/** State and actions of the booking detail screen. */
class BookingDetailViewModel(application: Application) : AndroidViewModel(application) {

    val repository = RCRepository(application)
}
