package com.velretix.drama.max.event

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * The app's event bus: an event posted by one screen reaches every screen observing it. An
 * observer gets only the events posted after it started observing, not an earlier one.
 */
object EventIntentLiveData {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val liveEvent = EventLiveData()

    @JvmStatic
    fun getLiveEvent(): LiveData<IntentEvent<*>> = liveEvent

    /** Delivers on the main thread; events posted from other threads are not merged. */
    @JvmStatic
    fun post(event: IntentEvent<*>) {
        if (Looper.myLooper() == Looper.getMainLooper()) liveEvent.value = event
        else mainHandler.post { liveEvent.value = event }
    }

    private class EventLiveData : MutableLiveData<IntentEvent<*>>() {
        private var version = 0

        override fun setValue(value: IntentEvent<*>?) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in IntentEvent<*>>) {
            val since = version
            // the value held before observing started is not this observer's event
            super.observe(owner) { event -> if (version > since) observer.onChanged(event) }
        }
    }
}
