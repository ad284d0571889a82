package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a fun sticker template can't be used by this SDK.
 */
@Keep
public final class FunStickerNotSupportedException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public FunStickerNotSupportedException(final String message) {
        super(message);
    }
}
