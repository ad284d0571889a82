package com.renvivel.perfectlib.ymk.model;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.io.Files;

/**
 * Adds a postfix to asset thumbnail paths of some features.
 */
public final class ThumbnailPathHelper {
    private static String postfix = "";

    /**
     * Only wig and face-art thumbnails take the postfix; all other modes keep their paths
     * unchanged.
     */
    private static final ImmutableSet<BeautyMode> postfixModes =
            ImmutableSet.of(BeautyMode.WIG, BeautyMode.FACE_ART);

    private static boolean isAssetPath(String path) {
        return path.indexOf("assets://") == 0;
    }

    public static String addPostfix(String path) {
        if (!TextUtils.isEmpty(postfix) && isAssetPath(path)) {
            final String fileExtension = Files.getFileExtension(path);
            if (TextUtils.isEmpty(fileExtension)) {
                return path + "_" + postfix;
            } else {
                final String fileExtensionWithDot = ".";
                // The last occurrence is used so a matching earlier segment, such as a folder
                // name, is left untouched.
                int index = path.lastIndexOf(fileExtensionWithDot + fileExtension);
                return path.substring(0, index) + "_" + postfix + path.substring(index);
            }
        }

        return path;
    }

    static String addPostfixIfNeeded(String path, BeautyMode mode) {
        if (postfixModes.contains(mode)) {
            return addPostfix(path);
        }
        return path;
    }

    private ThumbnailPathHelper() {}

}
