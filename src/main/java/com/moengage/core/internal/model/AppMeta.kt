package com.moengage.core.internal.model

data class AppMeta(val versionName: String, val versionCode: Int)
