package com.teldaro.internal.network.delayed

/**
 * What a worker delivers later: an event (EventWorker) or an error (ErrorWorker).
 */
internal sealed class QueueableItem
