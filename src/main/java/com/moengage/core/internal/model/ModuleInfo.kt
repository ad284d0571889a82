package com.moengage.core.internal.model

data class ModuleInfo(val moduleName: String, val version: String)
