package com.velretix.drama.max.event

/** An event passed between screens through [EventIntentLiveData], told apart by its action. */
class IntentEvent<T>(val action: String)
