/*
 * Constants and converters for makeup templates. Category strings map to and from BeautyMode,
 * locale keys map to LocaleEnum, and bit-flag PatternPosition values are parsed from labels. The
 * lenient atof/atoi parsers turn text into numbers and fall back to a default instead of throwing.
 * TemplateWorkarounds assigns MakeupColor intensities and replaces or skips values outside 0 to
 * 100. makeupVersion is one static value: setMakeupVersion writes it and getMakeupVersion reads
 * it.
 */
package com.renvivel.perfectlib.ymk.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateConsts {
    public static final Point INVALID_POINT = new Point(-1, -1);

    /**
     * Holds 0 until setMakeupVersion is first called, and is shared by every caller in the
     * process.
     */
    private static float makeupVersion;

    /**
     * Each tag here except "nail" has a case in convertCategoryToBeautyMode, so "nail" converts to
     * BeautyMode.UNDEFINED.
     */
    public static final String[] FEATURE_TYPE_TAG_NAMES = new String[]{"eye_brow",
            "eye_shadow",
            "eye_line", "eye_lash", "eye_contact", "eye_lid", "lipstick", "blush",
            "skin_toner", "wig", "eye_wear", "hair_band", "necklace", "earrings", "hat",
            "hair_dye", "face_art", "mustache", "face_contour_pattern", "lip_liner", "nail"};

    public enum LocaleEnum {
        enu, cht, chs, jpn, kor, deu, esp, fra, ita, plk, ptb, ptg, prt, rus, nld, idn, mys, tha, tur, fas, def;
        /**
         * Keys mix language-only and language_country forms, so "pt_BR", "pt_PT" and "pt" each map
         * to a different constant; an unmapped key gets null from get, and def has no key at all.
         */
        public static final Map<String, LocaleEnum> LOCALE_TO_ENUM;
        static {
            Map<String, LocaleEnum> localeToEnum = new HashMap<>();
            localeToEnum.put("en", enu);
            localeToEnum.put("zh_TW", cht);
            localeToEnum.put("zh_CN", chs);
            localeToEnum.put("ja", jpn);
            localeToEnum.put("ko", kor);
            localeToEnum.put("de", deu);
            localeToEnum.put("es", esp);
            localeToEnum.put("fr", fra);
            localeToEnum.put("it", ita);
            localeToEnum.put("pl", plk);
            localeToEnum.put("pt_BR", ptb);
            localeToEnum.put("pt_PT", ptg);
            localeToEnum.put("pt", prt);
            localeToEnum.put("ru", rus);
            localeToEnum.put("nl", nld);
            localeToEnum.put("in", idn);
            localeToEnum.put("ms", mys);
            localeToEnum.put("th", tha);
            localeToEnum.put("tr", tur);
            localeToEnum.put("fa", fas);

            // Wrapping makes the shared map read-only, so a put from any caller throws
            // UnsupportedOperationException.
            LOCALE_TO_ENUM = Collections.unmodifiableMap(localeToEnum);
        }
    }

    /**
     * Each mask except NONE is a distinct power of two, so positions can be OR-ed together, e.g.
     * LEFT | UP = 5.
     */
    public enum PatternPosition {
        NONE("", 0), LEFT("left", 1), RIGHT("right", 2), UP("upper", 4), DOWN("lower", 8),
        HIGHLIGHT("highlight", 16), CONTOUR("contour", 32);

        final String label;
        final int mask;

        private PatternPosition(String label, int mask) {
            this.label = label;
            this.mask = mask;
        }

        public int getPosition() {
            return mask;
        }

        /**
         * True if the position shares any bit with this mask: with position 5, LEFT and UP meet
         * it, while RIGHT does not; NONE (mask 0) never meets any position.
         */
        public boolean meet(int position) {
            return (position & mask) != 0;
        }

        /**
         * Linear search by exact label, so "" returns NONE; an unknown or null label matches
         * nothing and throws IllegalArgumentException.
         */
        public static PatternPosition of(String label) {
            for (PatternPosition pp : values()) {
                if (pp.label.equals(label)) {
                    return pp;
                }
            }
            throw new IllegalArgumentException();
        }

    }

    public static float getMakeupVersion() {
        return makeupVersion;
    }

    public static void setMakeupVersion(float version) {
        makeupVersion = version;
    }

    /**
     * Switching on a null String throws NullPointerException; any unlisted category, including a
     * case variant such as "Lipstick", returns UNDEFINED.
     */
    public static BeautyMode convertCategoryToBeautyMode(final String category) {
        switch (category) {
            case "eye_brow":
                return BeautyMode.EYE_BROW;
            case "eye_shadow":
                return BeautyMode.EYE_SHADOW;
            case "eye_contact":
                return BeautyMode.EYE_CONTACT;
            case "skin_toner":
                return BeautyMode.SKIN_TONER;
            case "lipstick":
                return BeautyMode.LIP_STICK;
            case "blush":
                return BeautyMode.BLUSH;
            case "lip_liner":
                return BeautyMode.LIP_LINER;
            case "eye_line":
                return BeautyMode.EYE_LINES;
            case "eye_lash":
                return BeautyMode.EYE_LASHES;
            case "face_art":
                return BeautyMode.FACE_ART;
            case "hair_band":
                return BeautyMode.HAIR_BAND;
            case "hair_dye":
                return BeautyMode.HAIR_DYE;
            case "wig":
                return BeautyMode.WIG;
            case "mustache":
                return BeautyMode.MUSTACHE;
            case "eye_wear":
                return BeautyMode.EYE_WEAR;
            case "necklace":
                return BeautyMode.NECKLACE;
            case "earrings":
                return BeautyMode.EARRINGS;
            case "hat":
                return BeautyMode.HAT;
            case "skin_smooth":
                return BeautyMode.SKIN_SMOOTHER;
            case "nose_enhancement":
                return BeautyMode.CONTOUR_NOSE;
            case "face_contour":
                return BeautyMode.CONTOUR_FACE;
            case "teeth_whitener":
                return BeautyMode.TEETH_WHITENER;
            case "red_eye_Removal":
                return BeautyMode.RED_EYE_REMOVAL;
            case "blemish_removal":
                return BeautyMode.BLEMISH_REMOVAL;
            case "eye_lid":
                return BeautyMode.DOUBLE_EYELID;
            case "eye_bag":
                return BeautyMode.EYE_BAG_REMOVAL;
            case "eye_enlarge":
                return BeautyMode.EYE_SIZE;
            case "eye_sparkle":
                return BeautyMode.EYE_SPARKLE;
            case "anti_shine":
                return BeautyMode.SHINE_REMOVAL;
            case "face_reshaper":
                return BeautyMode.FACE_RESHAPE;
            case "face_contour_pattern":
                return BeautyMode.FACE_CONTOUR;
            default:
                return BeautyMode.UNDEFINED;
        }
    }

    /**
     * Reverse of convertCategoryToBeautyMode for the listed modes; a mode without a case here,
     * such as EYE_SPARKLE or UNDEFINED, yields "", and a null mode throws NullPointerException
     * from the switch.
     */
    public static String convertBeautyModeToCategory(final BeautyMode beautyMode) {
        switch (beautyMode) {
            case EYE_LASHES:
                return "eye_lash";
            case EYE_LINES:
                return "eye_line";
            case EYE_SHADOW:
                return "eye_shadow";
            case EYE_BROW:
                return "eye_brow";

            case EYE_CONTACT:
                return "eye_contact";
            case BLUSH:
                return "blush";
            case SKIN_TONER:
                return "skin_toner";
            case LIP_STICK:
                return "lipstick";

            case EYE_SIZE:
                return "eye_enlarge";
            case EYE_BAG_REMOVAL:
                return "eye_bag";
            case DOUBLE_EYELID:
                return "eye_lid";
            case SHINE_REMOVAL:
                return "anti_shine";
            case SKIN_SMOOTHER:
                return "skin_smooth";
            case CONTOUR_FACE:
                return "face_contour";
            case FACE_RESHAPE:
                return "face_reshaper";
            case CONTOUR_NOSE:
                return "nose_enhancement";
            case TEETH_WHITENER:
                return "teeth_whitener";
            case RED_EYE_REMOVAL:
                return "red_eye_Removal";
            case BLEMISH_REMOVAL:
                return "blemish_removal";

            case WIG:
                return "wig";
            case EYE_WEAR:
                return "eye_wear";
            case HAIR_BAND:
                return "hair_band";
            case NECKLACE:
                return "necklace";
            case EARRINGS:
                return "earrings";
            case HAT:
                return "hat";
            case HAIR_DYE:
                return "hair_dye";
            case FACE_ART:
                return "face_art";
            case MUSTACHE:
                return "mustache";
            case FACE_CONTOUR:
                return "face_contour_pattern";
            case LIP_LINER:
                return "lip_liner";

            default:
                return "";
        }
    }

    /**
     * Uses -1.0f as the fallback, so a caller cannot tell an unparsable string from a literal
     * "-1".
     */
    public static float atof(String sValue) {
        return atof(sValue, -1.0f);
    }

    public static float atof(String sValue, float defaultValue) {
        try {
            // A null input throws here, and the catch below turns it into the default.
            sValue = sValue.trim();
            // Blank or whitespace-only text returns the default without logging; text such as
            // "abc" throws NumberFormatException, which is logged and also returns the default.
            return TextUtils.isEmpty(sValue) ? defaultValue : Float.parseFloat(sValue);
        } catch (Throwable e) {
            Log.e(TemplateConsts.class.getSimpleName(), "[atof] failed.", e);
            return defaultValue;
        }
    }

    /**
     * Same -1 fallback convention as atof.
     */
    public static int atoi(String sValue) {
        return atoi(sValue, -1);
    }

    public static int atoi(String sValue, int defaultValue) {
        try {
            sValue = sValue.trim();
            // Parsing as double first accepts decimals and truncates toward zero: "3.9" gives 3
            // and "-2.7" gives -2. Out-of-range values saturate to Integer.MAX_VALUE or MIN_VALUE,
            // and "NaN" gives 0.
            return TextUtils.isEmpty(sValue) ? defaultValue : (int) Double.parseDouble(sValue);
        } catch (Throwable e) {
            Log.e(TemplateConsts.class.getSimpleName(), "[atoi] failed.", e);
            return defaultValue;
        }
    }


    public static final class TemplateWorkarounds {

        /**
         * Only intensities outside 0 to 100 are replaced; valid ones are left unchanged.
         */
        public static void updateInvalidColors(Iterable<YMKPrimitiveData.MakeupColor> colors, final int newIntensity) {
            for (YMKPrimitiveData.MakeupColor color : colors) {
                if (color.getIntensity() < 0 || color.getIntensity() > 100) {
                    color.setIntensity(newIntensity);
                }
            }
        }

        /**
         * Assigns intensities by position and gives defaultVal to colors past the end of the list.
         * Example: three colors, intensities [50, 120] and default 30 end as 50, then 30, then 30.
         */
        public static void updateColors(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities, int defaultVal) {
            for (int index = 0; index < colors.size(); ++index) {
                colors.get(index).setIntensity(index < intensities.size() ? intensities.get(index) : defaultVal);
            }
            // This second pass replaces any out-of-range intensity that was just assigned, such as
            // 120, with defaultVal.
            updateInvalidColors(colors, defaultVal);
        }

        /**
         * Stops at the shorter list; an out-of-range entry keeps that color's current intensity.
         * Example: [-1, 70] leaves color 0 alone and sets color 1 to 70.
         */
        public static void updateValidIntensitiesOnly(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities) {
            for (int index = 0; index < intensities.size(); ++index) {
                if (index >= colors.size())
                    break;
                final Integer intensity = intensities.get(index);
                if (intensity >= 0 && intensity <= 100) {
                    colors.get(index).setIntensity(intensity);
                }
            }
        }

    }


}
