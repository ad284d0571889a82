package com.moengage.inapp.internal.model.testinapp

/**
 * The screen and in-app contexts at the time of a test in-app.
 */
data class CurrentState(val currentActivityName: String, val sdkState: Set<String>)

/**
 * The campaign of a test in-app session.
 */
data class TestInAppMeta(val campaignId: String?)
