/*
 * Defines the operations for decoding an animated image by decoder ID: starting an asynchronous
 * decode with listeners, fetching the next frame into a buffer, resetting, and stopping. The
 * factory in VenusDecoder always builds an ApngDecoder. That decoder forwards each call, with its
 * arguments unchanged, to the matching APNG method of the BaseVenus it was given and returns that
 * method's boolean result.
 */
package com.renvivel.perfectlib.ymk.decoder;

import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.ymk.engine.DecodeListener;

import java.nio.ByteBuffer;

public interface Decoder
{
    boolean asyncDecode(int decoderID, String fileFullName, boolean infinite, DecodeListener decodeListener, DecodeListener infinityDemoDecodeListener);
    
    boolean resetDecoder(int decoderID);
    
    boolean stopDecode(int decoderId);
    
    boolean getNextImage(int decoderId, ByteBuffer buffer, int nBufferSize, int timeout, DecodeListener decodeListener, DecodeListener decodingLoopListener, DecodeListener notifyDecodeListener);
    
    public static abstract class VenusDecoder
        implements Decoder
    {
        /**
         * Shared by subclasses; in ApngDecoder every operation is a call on this object.
         */
        final BaseVenus venus;
        
        VenusDecoder(BaseVenus venus)
        {
            this.venus = venus;
        }
        
        /**
         * The venus argument is stored as is, and every call on the returned decoder is made on
         * it.
         */
        public static Decoder create(BaseVenus venus)
        {
            return new ApngDecoder(venus);
        }
    }
    
    static final class ApngDecoder
        extends VenusDecoder
    {
        ApngDecoder(BaseVenus venus)
        {
            super(venus);
        }
        
        @Override
        public boolean asyncDecode(int decoderID, String fileFullName, boolean infinite, DecodeListener decodeListener,
            DecodeListener infinityDemoDecodeListener)
        {
            // The infinite flag and the second listener pass through to venus unchanged; their
            // effect is decided there.
            return venus.AsyncDecodeApng(decoderID, fileFullName, infinite, decodeListener, infinityDemoDecodeListener);
        }
        
        @Override
        public boolean getNextImage(int decoderID, ByteBuffer buffer, int nBufferSize, int timeout, DecodeListener decodeListener,
            DecodeListener decodingLoopListener, DecodeListener notifyDecodeListener)
        {
            return venus.GetNextApngImage(decoderID, buffer, nBufferSize, timeout, decodeListener, decodingLoopListener, notifyDecodeListener);
        }
        
        @Override
        public boolean resetDecoder(int decoderID)
        {
            return venus.ResetApngDecoder(decoderID);
        }
        
        @Override
        public boolean stopDecode(int decoderID)
        {
            return venus.StopDecodeApng(decoderID);
        }
    }
}
