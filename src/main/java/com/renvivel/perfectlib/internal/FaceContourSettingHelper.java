/*
 * Reads and rebuilds the face-contour makeup state held by a LiveSettingCtrl. Each lookup fetches
 * the FACE_CONTOUR payload, which carries one highlight Setting and one contour Setting. It
 * returns the requested field of whichever of the two has the asked-for item sub-type, checking
 * highlight first. A miss gives -1, an empty string or an empty list. getNewPayloadBuilderIfNeed
 * reads the same two settings and returns a builder in which per-sub-type intensities are set on
 * copies made with the Setting copy constructor.
 */
package com.renvivel.perfectlib.internal;

import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourPayload;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FaceContourSettingHelper {
    private static final BeautyMode beautyMode = BeautyMode.FACE_CONTOUR;

    /**
     * Gives null when the controller has no FACE_CONTOUR payload or holds an object of another
     * type; every getter below treats null as "no setting".
     */
    private static FaceContourPayload getFaceContourPayload(final LiveSettingCtrl ctrl) {
        final Object payload = ctrl.getPayload(beautyMode);
        return payload instanceof FaceContourPayload ? (FaceContourPayload) payload : null;
    }

    /**
     * For FACE_CONTOUR.
     */
    public static int getSerialNumber(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        {
            // Highlight is checked before contour, so if both settings carried the same sub-type,
            // the highlight's serial number wins.
            final FaceContourPayload.Setting setting = getHighlightSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getApplySN();
            }
        }
        {
            final FaceContourPayload.Setting setting = getContourSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getApplySN();
            }
        }
        // -1 means no payload, or no setting with this sub-type.
        return -1;
    }

    /**
     * For FACE_CONTOUR.
     */
    public static FaceContourPayload.Setting getHighlightSetting(final LiveSettingCtrl ctrl) {
        final FaceContourPayload payload = getFaceContourPayload(ctrl);
        return payload == null ? null : payload.getHighlightSetting();
    }

    /**
     * For FACE_CONTOUR.
     */
    public static FaceContourPayload.Setting getContourSetting(final LiveSettingCtrl ctrl) {
        final FaceContourPayload payload = getFaceContourPayload(ctrl);
        return payload == null ? null : payload.getContourSetting();
    }

    /**
     * For FACE_CONTOUR.
     */
    public static int getGlobalIntensity(final LiveSettingCtrl ctrl) {
        final FaceContourPayload payload = getFaceContourPayload(ctrl);
        // 50 is the value returned when no face-contour payload is present.
        return payload == null ? 50 : payload.getGlobalIntensity();
    }

    /**
     * For FACE_CONTOUR.
     */
    public static String getSkuId(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        {
            // Same highlight-then-contour lookup as getSerialNumber, returning the SKU id of the
            // first matching setting.
            final FaceContourPayload.Setting setting = getHighlightSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getSkuId();
            }
        }
        {
            final FaceContourPayload.Setting setting = getContourSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getSkuId();
            }
        }
        // Empty string, not null, when nothing matches.
        return "";
    }

    /**
     * Same as {@link #getPaletteId}.
     */
    public static String getSkuItemId(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        return getPaletteId(ctrl, subType);
    }

    /**
     * For FACE_CONTOUR.
     */
    public static String getPaletteId(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        {
            // Highlight is searched first, then contour, and the first setting whose sub-type
            // matches supplies the palette id.
            final FaceContourPayload.Setting setting = getHighlightSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getPaletteId();
            }
        }
        {
            final FaceContourPayload.Setting setting = getContourSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getPaletteId();
            }
        }
        return "";
    }

    /**
     * For FACE_CONTOUR.
     */
    public static String getSubPaletteId(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        {
            // Same two-step lookup, returning the sub-palette id; an empty string when neither
            // setting matches.
            final FaceContourPayload.Setting setting = getHighlightSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getSubPaletteId();
            }
        }
        {
            final FaceContourPayload.Setting setting = getContourSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getSubPaletteId();
            }
        }
        return "";
    }

    /**
     * For FACE_CONTOUR.
     */
    public static String getPatternId(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        {
            // Same two-step lookup, returning the pattern id; an empty string when neither setting
            // matches.
            final FaceContourPayload.Setting setting = getHighlightSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getPatternId();
            }
        }
        {
            final FaceContourPayload.Setting setting = getContourSetting(ctrl);
            if (setting != null && setting.getItemSubType() == subType) {
                return setting.getPatternId();
            }
        }
        return "";
    }

    /**
     * Unlike the getters above, this does not stop at the first match. The highlight color is
     * added first, then the contour color if that setting also has the sub-type, so the list holds
     * zero, one or two entries.
     */
    public static List<YMKPrimitiveData.MakeupColor> getFaceContourMakeupColors(final LiveSettingCtrl ctrl, final ItemSubType subType) {
        List<YMKPrimitiveData.MakeupColor> makeupColors = new ArrayList<>();
        final FaceContourPayload.Setting highlightSetting = getHighlightSetting(ctrl);
        final FaceContourPayload.Setting contourSetting = getContourSetting(ctrl);
        if (highlightSetting != null && highlightSetting.getItemSubType() == subType) {
            makeupColors.addAll(getFaceContourMakeupColors(highlightSetting));
        }
        if (contourSetting != null && contourSetting.getItemSubType() == subType) {
            makeupColors.addAll(getFaceContourMakeupColors(contourSetting));
        }
        return makeupColors;
    }

    public static List<YMKPrimitiveData.MakeupColor> getFaceContourMakeupColors(final FaceContourPayload.Setting setting) {
        // A non-null setting yields exactly one color: the entry at its palette color index within
        // its makeup color list.
        return setting == null ? Collections.<YMKPrimitiveData.MakeupColor>emptyList()
                : Collections.singletonList(setting.getMakeupColors().get(setting.getPaletteColorIndex()));
    }

    /**
     * Returns null unless the feature is enabled, the map is non-empty and at least one entry
     * updates a setting that already exists. For example, {HIGHLIGHT: [70]} with a highlight
     * setting present gives a builder holding a highlight copy with intensity 70, the current
     * contour setting and the current global intensity.
     */
    public static FaceContourPayload.Builder getNewPayloadBuilderIfNeed(final LiveSettingCtrl ctrl, final Map<ItemSubType, int[]> intensities) {
        final boolean isFeatureEnable = ctrl.isEnabled(beautyMode);
        Log.d("FaceContourSettingHelper",
                "[getNewPayloadBuilderIfNeed]"
                + " isFeatureEnable=" + isFeatureEnable
                + " intensities.isEmpty()=" + intensities.isEmpty());
        if (!isFeatureEnable || intensities.isEmpty()) {
            return null;
        }

        FaceContourPayload.Setting currentHighlightSetting = getHighlightSetting(ctrl);
        FaceContourPayload.Setting currentContourSetting = getContourSetting(ctrl);
        Log.d("FaceContourSettingHelper",
                "[getNewPayloadBuilderIfNeed]"
                + " highlightSetting=" + currentHighlightSetting
                + " contourSetting=" + currentContourSetting);

        FaceContourPayload.Setting updatedHighlightSetting = null, updatedContourSetting = null;
        for (final Map.Entry<ItemSubType, int[]> entry : intensities.entrySet()) {
            final ItemSubType subType = entry.getKey();
            final int[] newIntensities = entry.getValue();
            // Empty arrays are skipped, and only the first intensity of each array is used.
            if (newIntensities.length == 0) {
                Log.d("FaceContourSettingHelper", "ItemSubType=" + subType + " newIntensities.length=0");
                continue;
            }
            // Sub-types other than HIGHLIGHT and CONTOUR are ignored, as is a sub-type whose
            // current setting is null.
            if (subType == ItemSubType.HIGHLIGHT && currentHighlightSetting != null) {
                updatedHighlightSetting = applyIntensity(currentHighlightSetting, newIntensities[0]);
            } else if (subType == ItemSubType.CONTOUR && currentContourSetting != null) {
                updatedContourSetting = applyIntensity(currentContourSetting, newIntensities[0]);
            }
        }

        // The builder receives both settings; the one not updated is passed on as it currently is,
        // which may be null.
        if (updatedHighlightSetting != null || updatedContourSetting != null) {
            final FaceContourPayload.Builder builder = new FaceContourPayload.Builder();
            builder.highlightSetting(updatedHighlightSetting != null ? updatedHighlightSetting : currentHighlightSetting);
            builder.contourSetting(updatedContourSetting != null ? updatedContourSetting : currentContourSetting);
            builder.globalIntensity(getGlobalIntensity(ctrl));
            return builder;
        }
        return null;
    }

    /**
     * Copies the setting, then sets the intensity on the makeup color found at the copy's palette
     * color index.
     */
    private static FaceContourPayload.Setting applyIntensity(FaceContourPayload.Setting setting, int intensity) {
        final FaceContourPayload.Setting ret = new FaceContourPayload.Setting(setting);
        ret.getMakeupColors().get(ret.getPaletteColorIndex()).setIntensity(intensity);
        return ret;
    }
}
