package com.teldaro.internal.network.requests

import com.squareup.moshi.JsonClass
import com.teldaro.TeldaRo
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * A tracked event of a visitor; the server checks the signature, when there is one, against the
 * API key.
 */
@JsonClass(generateAdapter = true)
data class Event(
    val name: String,
    val vid: String?,
    val occurredAt: Long,
    val signature: String?
) {
    /**
     * A copy signed with the configured API key (HMAC-SHA256 of name, vid and occurredAt). Without
     * a key, signing fails: then this event comes back unsigned if attemptOnFailure is set.
     */
    fun attachSignature(attemptOnFailure: Boolean): Event {
        val key = TeldaRo.apiKey
        if (key == null) {
            if (attemptOnFailure) return this
            throw IllegalStateException("TeldaRo is not configured: no key to sign the event")
        }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        // The signed text joins the fields with "|", and a null vid becomes empty. For example,
        // name "open", vid null and occurredAt 5 sign "open||5".
        val digest = mac.doFinal("$name|${vid ?: ""}|$occurredAt".toByteArray())
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the signature is 64
        // characters long.
        return copy(signature = digest.joinToString("") { "%02x".format(it) })
    }
}
