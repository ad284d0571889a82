package com.moengage.core.internal.executor

/**
 * A unit of background work. A synchronous job is dropped while another job with the same tag is
 * still running.
 */
class Job(val tag: String, val isSynchronous: Boolean, val runnable: Runnable)
