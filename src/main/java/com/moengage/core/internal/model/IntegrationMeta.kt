/*
 * Serializable pair of integration type and version, with a labelled toString for logs.
 */
package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

@Serializable
class IntegrationMeta(
    val type: String,
    val version: String
) {
    override fun toString(): String =
        "IntegrationMeta(integrationType='$type', integrationVersion='$version')"
}
