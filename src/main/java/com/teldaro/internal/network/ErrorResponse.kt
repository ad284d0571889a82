/*
 * Wire format for an error reply, carrying an optional error message.
 */
package com.teldaro.internal.network

data class ErrorResponse(val error: String?)
