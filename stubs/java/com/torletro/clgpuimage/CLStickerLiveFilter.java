package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's sticker filter (the library can't be had here): only its
 * per-face sticker state holder is used.
 */
public class CLStickerLiveFilter extends GPUImageFilter {
    /** Sticker slots per face, as many as the engine has. */
    public static final int MAX_STICKERS = 14;

    public static class StickerData {
        public boolean[] reset_decoder = new boolean[MAX_STICKERS];
        public boolean[] is_face_sticker_displayed = new boolean[MAX_STICKERS];
        public boolean[] reset_scene_decoder = new boolean[MAX_STICKERS];
        public boolean[] is_scene_displayed = new boolean[MAX_STICKERS];
    }
}
