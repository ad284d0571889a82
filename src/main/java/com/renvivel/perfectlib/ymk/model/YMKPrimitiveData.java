/*
 * Holds the value types of a makeup template model: enums that turn template strings into engine
 * or UI modes, and immutable holders for patterns, palettes, looks, effects, colors and masks.
 * Most string lookups fall back to a default constant when nothing matches, so unknown or missing
 * keys give a usable value rather than an error. The exceptions are LipstickType.getByPatternId,
 * which throws, and the Mask converters, which fail on null. MakeupColor.ExtraData moves color
 * settings between int fields and string or JSON form. There, engine colors are a comma-separated
 * list of engineColorCount slots, and emptyValue marks a blank slot. Look and Palette each keep
 * one piece of mutable state: a loaded effect list and a cached color list.
 */
package com.renvivel.perfectlib.ymk.model;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.jniproxy.UIEyebrowMode;
import com.renvivel.perfectlib.jniproxy.UIFoundationIntensityMode;
import com.renvivel.perfectlib.jniproxy.UIHairDyeMode;
import com.renvivel.perfectlib.jniproxy.UIShimmer;
import com.renvivel.perfectlib.ymk.template.EffectInfo;
import com.renvivel.perfectlib.ymk.template.LocalizedString;
import com.renvivel.thirdparty.io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace for the nested static types; the outer class has no fields or
 * instance methods.
 */
@SuppressWarnings("WeakerAccess")
public class YMKPrimitiveData {

    /**
     * Pairs each intensity level with the UI mode passed on to the engine and the string used in
     * template XML.
     */
    public enum FoundationIntensityMode {
        /**
         * NORMAL's XML value is the empty string, so an absent attribute and NORMAL map to the
         * same text.
         */
        NORMAL(UIFoundationIntensityMode.NORMAL, ""),
        EXTREME(UIFoundationIntensityMode.EXTREME, "extreme");

        public final UIFoundationIntensityMode uiFoundationIntensityMode;
        public final String xmlValue;
        FoundationIntensityMode(UIFoundationIntensityMode uiFoundationIntensityMode, String xmlValue) {
            this.uiFoundationIntensityMode = uiFoundationIntensityMode;
            this.xmlValue = xmlValue;
        }
    }

    /**
     * Tags where a pattern, palette or look came from; every NULL sentinel in this file uses
     * DEFAULT.
     */
    public enum SourceType {
        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU
    }

    /**
     * Maps eyebrow keys to the UI eyebrow mode and a default color intensity, which is 50 for all
     * three constants.
     */
    public enum EyebrowMode {
        ORIGINAL("ORIGINAL", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 50),
        ART_DESIGN("ART_DESIGN", UIEyebrowMode.EYEBROW_ART_DESIGN_MODE, 50),
        /**
         * NONE reuses the ORIGINAL UI mode, so code that must tell NONE from ORIGINAL has to
         * compare the enum itself, not getUIEyebrowMode().
         */
        NONE("NONE", UIEyebrowMode.EYEBROW_ORIGINAL_MODE, 50);

        private final String key;
        private final UIEyebrowMode uiEyebrowMode;
        private final int defaultColorIntensity;

        EyebrowMode(String key, UIEyebrowMode uiEyebrowMode, int defaultColorIntensity) {
            this.key = key;
            this.uiEyebrowMode = uiEyebrowMode;
            this.defaultColorIntensity = defaultColorIntensity;
        }

        public String getKey() {
            return key;
        }

        public UIEyebrowMode getUIEyebrowMode() {
            return uiEyebrowMode;
        }

        /**
         * Matches the key exactly and with case, so "original" or a null key finds nothing and
         * returns NONE instead of throwing.
         */
        public static EyebrowMode of(String key) {
            for (EyebrowMode eyebrowMode : values()) {
                if (eyebrowMode.getKey().equals(key)) {
                    return eyebrowMode;
                }
            }
            return NONE;
        }

        public int getDefaultColorIntensity() {
            return defaultColorIntensity;
        }
    }

    /**
     * Each lipstick type carries a pattern id used by getByPatternId, a texture name used by of(),
     * and the blend mode for the live lipstick filter.
     */
    public enum LipstickType {
	    BRIGHT                ("patten_lipstick_02",             "bright",                CLMakeupLiveLipStickFilter.BlendMode.BRIGHT),
		THICK                 ("patten_lipstick_01",             "thick",                 CLMakeupLiveLipStickFilter.BlendMode.THICK),
	    GLOSS                 ("patten_lipstick_03",             "gloss",                 CLMakeupLiveLipStickFilter.BlendMode.GLOSS),
		ESTEE_HIGH_GLOSS      ("patten_lipstick_estee_high_gloss",      "estee_high_gloss",      CLMakeupLiveLipStickFilter.BlendMode.HIGH_GLOSS),
		ESTEE_WET_PEARL       ("patten_lipstick_estee_wet_pearl",       "estee_wet_pearl",       CLMakeupLiveLipStickFilter.BlendMode.WET_PEARLIZED),
        TOM_FORD_METALLIC     ("patten_lipstick_tom_ford_metallic",     "tom_ford_metallic",     CLMakeupLiveLipStickFilter.BlendMode.METALLIC),
        HOLOGRAPHIC           ("pattern_lipstick_holographic",     "holographic",           CLMakeupLiveLipStickFilter.BlendMode.HOLOGRAPHIC),
        /**
         * NONE still carries the BRIGHT blend mode, so a renderer that reads getBlendMode()
         * without checking for NONE draws as BRIGHT.
         */
        NONE                  ("none",                           "none",                  CLMakeupLiveLipStickFilter.BlendMode.BRIGHT)
        ;

        private final String patternId;
	    private final String eventTextureName;
	    private final CLMakeupLiveLipStickFilter.BlendMode blendMode;

		LipstickType(String patternId, String eventTextureName, CLMakeupLiveLipStickFilter.BlendMode blendMode) {
            this.patternId = patternId;
            this.eventTextureName = eventTextureName;
	        this.blendMode = blendMode;
        }

		public String getEventTextureName() {
			return eventTextureName;
		}

	    public CLMakeupLiveLipStickFilter.BlendMode getBlendMode() {
			return blendMode;
		}

		/**
		 * Strict lookup: a case-sensitive match on patternId. An unknown or null id throws
		 * IllegalArgumentException, unlike of(), which falls back to NONE. For example,
		 * "patten_lipstick_03" gives GLOSS, but "PATTEN_LIPSTICK_03" throws.
		 */
		public static LipstickType getByPatternId(String patternId) {
            for(LipstickType type: LipstickType.values()) {
                if (type.patternId.equals(patternId))
                    return type;
            }
            throw new IllegalArgumentException("Can not get LipstickType by patternId="+patternId);
        }

		/**
		 * Lenient lookup by texture name, ignoring case. "GLOSS" gives GLOSS, while an unknown
		 * name or null (equalsIgnoreCase(null) is false) gives NONE.
		 */
		public static LipstickType of(String eventTextName) {
			for (final LipstickType lipstickType : values()) {
				if (lipstickType.getEventTextureName().equalsIgnoreCase(eventTextName)) {
					return lipstickType;
				}
            }
			return NONE;
		}
	}

    /**
     * Default shimmer setting whose color is the int 0, taken through a MakeupColor built from 0,
     * with the remaining three values all set to 50.
     */
    public static final UIShimmer LIPSTICK_DEFAULT_SHIMMER = new UIShimmer(new MakeupColor(0).getColor(), 50, 50, 50);

	/**
	 * Thin wrapper around a LipstickType; getDefault builds a new NONE profile on each call rather
	 * than sharing one instance.
	 */
	public static class LipstickProfile {
		private final LipstickType type;

		public LipstickProfile(LipstickType type) {
			this.type = type;
		}

		public static LipstickProfile getDefault() {
			return new LipstickProfile(LipstickType.NONE);
		}

		public LipstickType getType() {
			return type;
	    }

		@Override
		public String
		toString() {
			return "type: " + type.name();
		}
    }

	/**
	 * A lipstick style guid with its inner-ratio and feather values; the Style enum is resolved
	 * once, in the constructor, from the guid.
	 */
	public static class LipstickStyle {
        /**
         * The guid "NULL" matches no Style, so this sentinel resolves to Style.NONE.
         */
        public static final LipstickStyle NULL = new LipstickStyle("NULL", 50, 50);

		private final String guid;
		private final int innerRatio;
		private final int featherStrength;
		private final Style style;

		/**
		 * OMBRE and NONE share the guid "style_lipstick_01", and of() returns the first match in
		 * declaration order, so that guid always resolves to OMBRE, never NONE.
		 */
		public enum Style {
            OMBRE("style_lipstick_01"),
            UPPER_LOWER("upper_lower"),
            NONE("style_lipstick_01");

            private final String guid;

            Style(String guid) {
                this.guid = guid;
            }

			public String getGuid() {
				return guid;
			}

			/**
			 * Compares by guid rather than identity; only UPPER_LOWER's guid is "upper_lower", so
			 * only that constant answers true.
			 */
			public boolean isUpperLower() {
                return UPPER_LOWER.getGuid().equalsIgnoreCase(guid);
            }

			/**
			 * Case-insensitive guid lookup; an unknown guid or null returns NONE.
			 */
			public static Style of(String guid) {

				for (Style style : values()) {
					if (style.getGuid().equalsIgnoreCase(guid)) {
						return style;
					}
				}
				return NONE;
			}
		}

		public LipstickStyle(String guid, int innerRatio, int featherStrength) {
            this.guid = guid;
            this.innerRatio = innerRatio;
            this.featherStrength = featherStrength;
            style = Style.of(guid);
        }

		public String getGuid() {
			return guid;
		}

		public int getInnerRatio() {
			return innerRatio;
		}

		public int getFeatherStrength() {
			return featherStrength;
		}

		public Style getStyle() {
			return style;
		}
    }

    /**
     * Hair dye layouts keyed by type name; NONE's name is the empty string.
     */
    public static enum HairDyePatternType {
        UPPER_LOWER("upper_lower"),
        ONE_COLOR("one_color"),
        ONE_COLOR_OMBRE("one_color_ombre"),
        NONE("");

        private final String typeName;

        HairDyePatternType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * Ignores case. An empty string matches NONE directly, and null or an unknown name also
         * ends at NONE, so this never returns null.
         */
        public static HairDyePatternType of(String typeName) {
            for (HairDyePatternType type : values()) {
                if (type.getTypeName().equalsIgnoreCase(typeName)) {
                    return type;
                }
            }
            return NONE;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Each texture mode flags whether it works in the 2D and 3D render paths; ALL sets both, and
     * only TWO_D and NONE lack 3D.
     */
    public static enum TextureSupportedMode {
        TWO_D("2D", true, false),
        THREE_D("3D", false, true),
        CUBE_EYEWEAR("cube_eyewear", false, true),
        REAL_3D("real_3D", false, true),
        ALL("All", true, true),
        NONE("", true, false);

        private final String key;
        private final boolean supports2d;
        private final boolean supports3d;

        TextureSupportedMode(String key, boolean supports2d, boolean supports3d) {
            this.key = key;
            this.supports2d = supports2d;
            this.supports3d = supports3d;
        }

        public boolean is3dSupported() {
            return supports3d;
        }

        /**
         * Case-insensitive key match. The empty key matches NONE, but an unknown key returns
         * TWO_D, so "" and "xyz" give different modes that still share the same 2D/3D flags.
         */
        public static TextureSupportedMode fromName(String key) {
            for (TextureSupportedMode mode : values()) {
                if (mode.key.equalsIgnoreCase(key)) {
                    return mode;
                }
            }
            return TWO_D;
        }

        /**
         * Splits on commas, trims each part, maps it through fromName and gathers the results into
         * an EnumSet, so duplicates collapse. "2D, 3D" gives {TWO_D, THREE_D}, and "2D,,3D" adds
         * NONE for the empty middle part. "2D," gives {TWO_D}, because split drops trailing empty
         * strings. A null csv throws NullPointerException at split.
         */
        public static Set<TextureSupportedMode> of(String csv) {
            return Observable.fromArray(csv.split(","))
                    .map(String::trim)
                    .map(TextureSupportedMode::fromName)
                    .collectInto(EnumSet.noneOf(TextureSupportedMode.class), Set::add)
                    .blockingGet();
        }
    }

    /**
     * Describes one makeup pattern: its type, origin, lipstick profile, eyebrow modes, texture
     * support, wig and face-art flags, brow enlarge values and hair dye ombre settings.
     */
    public static class Pattern {

        /**
         * Three preset patterns that differ only in patternID and hairDyePatternType; all use -1
         * for the three enlarge values and -1.0f for the two ombre values.
         */
        public static final Pattern NULL = new Pattern("", 1.0f, BeautyMode.UNDEFINED, SourceType.DEFAULT, Boolean.FALSE, "","",LipstickProfile.getDefault(), new LocalizedString(), EyebrowMode.NONE, "", TextureSupportedMode.TWO_D, HiddenInRoom.NO, Boolean.FALSE, WigColoringMode.NONE, FaceArtLayer2.NO, WigModelMode.NONE, EyebrowMode.ORIGINAL, -1,-1,-1, HairDyePatternType.NONE, -1.0f, -1.0f);
        public static final Pattern HAIRDYE_ONE_COLOR_OMBRE = new Pattern("hairdye_pattern_one_color_ombre", 1.0f, BeautyMode.UNDEFINED, SourceType.DEFAULT, Boolean.FALSE, "","",LipstickProfile.getDefault(), new LocalizedString(), EyebrowMode.NONE, "", TextureSupportedMode.TWO_D, HiddenInRoom.NO, Boolean.FALSE, WigColoringMode.NONE, FaceArtLayer2.NO, WigModelMode.NONE, EyebrowMode.ORIGINAL, -1,-1,-1,HairDyePatternType.ONE_COLOR_OMBRE, -1.0f, -1.0f);
        public static final Pattern HAIRDYE_ONE_COLOR_FULL = new Pattern("hairdye_pattern_one_color_full", 1.0f, BeautyMode.UNDEFINED, SourceType.DEFAULT, Boolean.FALSE, "","",LipstickProfile.getDefault(), new LocalizedString(), EyebrowMode.NONE, "", TextureSupportedMode.TWO_D, HiddenInRoom.NO, Boolean.FALSE, WigColoringMode.NONE, FaceArtLayer2.NO, WigModelMode.NONE, EyebrowMode.ORIGINAL, -1,-1,-1,HairDyePatternType.ONE_COLOR, -1.0f, -1.0f);

        private final BeautyMode makeupType;
        private final SourceType sourceType;
        private final String skuGuid;
        private final LipstickProfile lipstickProfile;
        private final LocalizedString name;
        private final EyebrowMode eyebrowMode;
        private final String maskPath;
        private final TextureSupportedMode textureSupportedMode;
        private final HiddenInRoom hiddenInRoom;
        private final Boolean exclusive;
        private final WigColoringMode wigColoringMode;
        private final FaceArtLayer2 faceArtLayer;
        private final WigModelMode wigModelMode;
        private final String patternID;
        private final String thumbName;
        private final Float opacity;
        private Boolean featured;
        private final EyebrowMode eyebrowMode3d;
        private final int widthEnlarge;
        private final int upperEnlarge;
        private final int lowerEnlarge;
        //Hair dye
        private final HairDyePatternType hairDyePatternType;
        private final float ombreRange;
        private final float ombreLineOffset;

        /**
         * Stores every argument as given, with no null checks or range checks, so callers must
         * supply all 24 values; beautyMode becomes makeupType.
         */
        public Pattern(String patternID,
					   Float opacity,
					   BeautyMode beautyMode,
					   SourceType sourceType,
					   Boolean featured,
					   String thumbName,
					   String skuGuid,
					   LipstickProfile lipstickProfile,
					   LocalizedString name,
					   EyebrowMode eyebrowMode,
					   String maskPath,
					   TextureSupportedMode textureSupportedMode,
					   HiddenInRoom hiddenInRoom,
					   Boolean exclusive,
					   WigColoringMode wigColoringMode,
					   FaceArtLayer2 faceArtLayer,
					   WigModelMode wigModelMode,
					   EyebrowMode eyebrowMode3d,
					   int widthEnlarge,
					   int upperEnlarge,
					   int lowerEnlarge,
					   HairDyePatternType hairDyePatternType,
					   float ombreRange,
					   float ombreLineOffset)
		{
            this.patternID = patternID;
			this.opacity = opacity;
            this.makeupType = beautyMode;
            this.sourceType = sourceType;
            this.featured = featured;
            this.thumbName = thumbName;
            this.skuGuid = skuGuid;
            this.lipstickProfile = lipstickProfile;
            this.name = name;
            this.eyebrowMode = eyebrowMode;
            this.maskPath = maskPath;
            this.textureSupportedMode = textureSupportedMode;
            this.hiddenInRoom = hiddenInRoom;
            this.exclusive = exclusive;
            this.wigColoringMode = wigColoringMode;
            this.faceArtLayer = faceArtLayer;
            this.wigModelMode = wigModelMode;
            this.eyebrowMode3d = eyebrowMode3d;
            this.widthEnlarge = widthEnlarge;
            this.upperEnlarge = upperEnlarge;
            this.lowerEnlarge = lowerEnlarge;
			this.hairDyePatternType = hairDyePatternType;
			this.ombreRange = ombreRange;
			this.ombreLineOffset = ombreLineOffset;
        }

        public String getPatternID() {
            return patternID;
        }

        public BeautyMode getMakeupType() {
            return makeupType;
        }

        /**
         * Built on each call by handing the stored thumb name and the makeup type to
         * ThumbnailPathHelper.addPostfixIfNeeded, so the result can vary with the makeup type.
         */
        public String getThumbPath() {
            return ThumbnailPathHelper.addPostfixIfNeeded(thumbName, getMakeupType());
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public LipstickProfile getLipstickProfile() {
            return lipstickProfile;
        }

        public LocalizedString getName() {
            return name;
        }

        public EyebrowMode getEyebrowMode3d() {
            return eyebrowMode3d;
        }

        public TextureSupportedMode getTextureSupportedMode() {
            return textureSupportedMode;
        }

        public
        FaceArtLayer2
        getFaceArtLayer2() {
            return faceArtLayer;
        }

        public
		HairDyePatternType
        getHairDyePatternType() {
			return hairDyePatternType;
        }

        public
        float
        getOmbreRange() {
			return ombreRange;
        }

        public
        float
        getOmbreLineOffset() {
			return ombreLineOffset;
        }

        public
        int
        getWidthEnlarge() {
			return widthEnlarge;
        }

        public
        int
        getUpperEnlarge() {
			return upperEnlarge;
        }

        public
        int
        getLowerEnlarge() {
			return lowerEnlarge;
        }

        @Override
		public
        String
		toString()
		{
			// Prints only the id, source type and SKU guid, not the full pattern.
			return "Pattern [patternID='" + patternID + "', sourceType=" + sourceType + ", skuGuid='" + skuGuid + "']";
		}
	}

	/**
	 * The template marks hidden items with "1"; any other text, including empty or null, reads as
	 * NO.
	 */
	public enum HiddenInRoom {
		YES("1"),
		NO("");

		private final String value;

		HiddenInRoom(String value) {
			this.value = value;
		}

		public static HiddenInRoom fromName(String name) {
            return YES.value.equalsIgnoreCase(name) ? YES : NO;
		}

		public String getName() {
			return value;
		}
	}

	/**
	 * Only "colored", ignoring case, gives COLORED; everything else, null included, gives NONE.
	 */
	public enum WigModelMode {
		COLORED("colored"),
		NONE("");

		private final String value;

		WigModelMode(String value) {
			this.value = value;
		}

		public static WigModelMode of(String name) {
			return COLORED.value.equalsIgnoreCase(name) ? COLORED : NONE;
		}
	}

	/**
	 * Same rule as HiddenInRoom: "1" gives YES, and any other value gives NO.
	 */
	public enum FaceArtLayer2 {
		YES("1"),
		NO("");

		private final String value;

		FaceArtLayer2(String value) {
			this.value = value;
		}

		public static FaceArtLayer2 of(String name) {
			return YES.value.equalsIgnoreCase(name) ? YES : NO;
		}
	}

	/**
	 * Only "2" selects SECOND; any other value, empty or null included, selects NONE.
	 */
	public enum WigColoringMode {
		NONE(""),
		SECOND("2");

		private final String value;

		WigColoringMode(String value) {
			this.value = value;
		}

		public static WigColoringMode of(String name) {
			return SECOND.value.equalsIgnoreCase(name) ? SECOND : NONE;
		}
	}

	/**
	 * A color palette linked to a color set, with localized and raw names, source, weight, enabled
	 * flag, SKU guid, an extra key/data pair and a beauty mode.
	 */
	public static class Palette {
		/**
		 * Sentinel palette with empty guids, zero colors and null extraKey and extraData, so
		 * getExtraData() on it returns null.
		 */
		public static final Palette NULL = new Palette("",
                "",
                0,
                new LocalizedString(),
                "",
                "",
                SourceType.DEFAULT,
                1.0f,
                Boolean.FALSE,
                "",
				null,
				null,
				BeautyMode.UNDEFINED);

		private final String paletteGUID;
        private final String colorSetGUID;
		private final int colorCount;
        private final LocalizedString name;
		private final String paletteName;
		private final String colorSetName;
        private final SourceType source;
        /**
         * The only mutable field. It stays null until cacheColorList is called.
         */
        private List<MakeupColor> cachedColorList;
        private final Boolean enabled;
        private final String skuGUID;
        private final String extraKey;
        private final String extraData;
        private final BeautyMode beautyMode;

        public Palette(final String paletteGUID,
					   final String colorSetGUID,
					   final int colorCount,
					   final LocalizedString name,
					   final String paletteName,
					   final String colorSetName,
					   final SourceType source,
					   final float weight,
					   final Boolean enabled,
					   final String skuGUID,
					   final String extraKey,
					   final String extraData,
					   final BeautyMode beautyMode)
		{
            this.paletteGUID = paletteGUID;
            this.colorSetGUID = colorSetGUID;
            this.colorCount = colorCount;
			this.name = name;
            this.paletteName = paletteName;
            this.colorSetName = colorSetName;
			this.source = source;
			this.weight = weight;
            this.enabled = enabled;
            this.skuGUID = skuGUID;
            this.extraKey = extraKey;
            this.extraData = extraData;
            this.beautyMode = beautyMode;
        }

        /**
         * Declared after the constructor, but as a final field it is still assigned there once, so
         * its position has no effect.
         */
        private final float weight;

        public String getPaletteGUID() {
            return paletteGUID;
        }

        public String getColorSetGUID() {
            return colorSetGUID;
        }

        public SourceType getSource() {
            return source;
        }

        /**
         * Keeps the caller's list reference itself, so later changes the caller makes to that list
         * show through getCachedColorList.
         */
        public void cacheColorList(List<MakeupColor> colorList) {
            cachedColorList = colorList;
        }

        /**
         * A cached data.
         */
        public List<MakeupColor> getCachedColorList() {
            return cachedColorList;
        }

        public String getSkuGUID() {
            return skuGUID;
        }

        public String getExtraData() {
            return extraData;
        }

		@Override
        public String toString() {
            // Prints guids, color count, source and SKU guid, but not names or cached colors.
            return "Palette [paletteGUID='" + paletteGUID + "', colorSetGUID='" + colorSetGUID + "', colorCount=" + colorCount + ", sourceType=" + source + ", skuGUID='" + skuGUID + "']";
        }
	}

	/**
	 * A look made of effects. Its metadata is fixed at construction, and its effect list is filled
	 * at most once through setEffects.
	 */
	public static final class Look {
        /**
         * Sentinel look with empty id and paths, version 1.0 and empty localized texts.
         */
        public static final Look NULL = new Look("", "", "", 1.0f, new LocalizedString(), new LocalizedString(), SourceType.DEFAULT, "");

		private final String id;
        private final SourceType sourceType;
        private final String thumbnailPath;
        private final String sourcePath;
        private final float version;
        private final LocalizedString name;
		private final LocalizedString localeDescription;
        private final String type;
		/**
		 * Public and writable. Clearing it by hand lets setEffects add a second batch on top of
		 * the first, because the list itself is never cleared.
		 */
		public boolean isEffectsLoaded;
		/**
		 * Owned by the look; the final reference means entries are added to this list, never
		 * swapped out for another list.
		 */
		private final List<Effect> effects = new ArrayList<>();

        public Look(final String id,
                    final String thumbnailPath,
                    final String sourcePath,
                    final float version,
                    final LocalizedString name,
					final LocalizedString localeDescription,
					final SourceType sourceType,
                    final String type) {
            this.id = id;
            this.thumbnailPath = thumbnailPath;
            this.sourcePath = sourcePath;
            this.version = version;
            this.name = name;
            this.localeDescription = localeDescription;
            this.sourceType = sourceType;
            this.type = type;
			this.isEffectsLoaded = false;
        }

		public String
		getId() {
            return id;
        }

        /**
         * Unlike Pattern.getThumbPath, this calls ThumbnailPathHelper.addPostfix with no makeup
         * type; it is computed on each call.
         */
        public String getThumbnail() {
            return ThumbnailPathHelper.addPostfix(thumbnailPath);
        }

        public float getVersion() {
            return version;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public String getType() {
            return type;
        }

		/**
		 * Returns the text for the current locale through LocalizedString rather than the
		 * LocalizedString itself.
		 */
		public String getLocaleDescription() {
			return localeDescription.getLocaleText();
        }

		/**
		 * The first call with a non-empty list copies its entries and locks the look as loaded,
		 * and later calls are ignored. An empty list leaves it unloaded, so a later call can still
		 * fill it. The Effect objects themselves are shared with the caller.
		 */
		public void setEffects(List<Effect> effects) {
			if (!isEffectsLoaded && !MoreCollections.isEmpty(effects)) {
				this.effects.addAll(effects);
				isEffectsLoaded = true;
			}
        }

		public List<Effect> getCachedEffects() {
			// Once loaded, this returns the internal list itself, so callers can change it. Before
			// loading, it returns an immutable empty list.
			return isEffectsLoaded ? effects : Collections.emptyList();
        }

		@Override
        public String toString() {
            // Builds one header line, then a block for each effect with its type, pattern guid,
            // one line per color and the intensities if present.
            StringBuilder sb = new StringBuilder();
            sb.append("id: ").append(id)
                    .append(" thumbnail: ").append(thumbnailPath)
                    .append(" version: ").append(version)
                    .append("\n");

            for (Effect effect : effects) {
                sb.append("effetType: ").append(effect.getEffectType().name())
                        .append(" externalPatternGUID: ").append(effect.externalPatternGUID)
                        .append("\n");

                for (MakeupColor color : effect.colors) {
                    // Alpha is always printed as "FF", whatever the color holds, followed by the
                    // stored channel levels in hex; r 255, g 128, b 0 prints "FFFF8000".
                    sb.append("color: ").append(String.format("FF%02X%02X%02X", color.getRLevel(), color.getGLevel(), color.getBLevel()))
                            .append(" intensity: ").append(color.getIntensity())
                            .append("\n");
                }

                if (effect.intensities != null) {
					sb.append("intensities: ").append(effect.intensities).append("\n");
                }

                sb.append("\n");
            }

            return sb.toString();
        }

		public LocalizedString getName() {
			return name;
		}
	}

	/**
	 * One effect inside a look: type, pattern guid, colors, intensity settings, style guid and
	 * extras. Several getters read straight through to extras or intensities.
	 */
	public static class Effect {
		public final EffectInfo.Intensities intensities;
		private final EffectInfo.Extras extras;

		public Effect(BeautyMode effectType, String externalPatternGUID, List<MakeupColor> colors, EffectInfo.Intensities intensities, String styleGUID, EffectInfo.Extras extras) {
			// Convenience form that sets the effect id to the empty string.
			this("", effectType, externalPatternGUID, colors, intensities, styleGUID, extras);
		}

		public Effect(String effectId, BeautyMode effectType, String externalPatternGUID, List<MakeupColor> colors, EffectInfo.Intensities intensities, String styleGUID, EffectInfo.Extras extras) {
			this.effectId = effectId;
			this.effectType = effectType;
            this.externalPatternGUID = externalPatternGUID;
            this.colors = colors;
            this.intensities = intensities;
			this.styleGUID = styleGUID;
            this.extras = extras;
        }

		private final String effectId;
		private final BeautyMode effectType;
        public final String externalPatternGUID;
        public final List<MakeupColor> colors;
        private final String styleGUID;

		public String getEffectId() {
			return effectId;
        }

		public BeautyMode getEffectType() {
            return effectType;
        }

        public String getPatternGUID() {
            return externalPatternGUID;
        }

        /**
         * Reads through extras, so calling this or the next three getters on an effect built with
         * null extras throws NullPointerException.
         */
        public String getPaletteGUID() {
            return extras.getPaletteID();
        }

        public int getGlobalIntensity() {
            return extras.getGlobalIntensity();
        }

		public int getPatternMaskIndex() {
            return extras.getPatternMaskIndex();
        }

		public int getPaletteColorIndex() {
            return extras.getPaletteColorIndex();
        }

        public List<MakeupColor> getColors() {
            return colors;
        }

        /**
         * Reads through intensities, which the fields allow to be null (Look.toString checks for
         * it); getHiddenIntensity and getRadius throw on a null value.
         */
        public int getHiddenIntensity() {
            return intensities.getHiddenIntensity();
        }

        public int getRadius() {
            return intensities.getRadius();
        }

        public EffectInfo.Extras getExtras() {
            return extras;
        }

        public EffectInfo.Intensities
        getIntensities() {
            return intensities;
        }

        public
		String
        getStyleGUID() {
            return styleGUID;
        }
    }

	/**
	 * A makeup color: the ARGB int, cached 0-255 channel levels, an intensity, a set guid and an
	 * ExtraData bundle of optional settings.
	 */
	public static final class MakeupColor {

		/**
		 * Public and writable, but the channel levels are computed only in the constructors, so
		 * assigning this field directly leaves getRLevel and the other two level getters at their
		 * old values.
		 */
		public int color;
        private final ExtraData extraData = new ExtraData();

        /**
         * An intensity of -1 is the default when no intensity is given, as in the one-argument
         * constructor.
         */
        private int intensity = -1, rLevel, gLevel, bLevel;
        private String setGUID;

        public MakeupColor(int color) {
            this.color = color;
            extractRgbLevels(color);
        }

        /**
         * Starts from color 0 through this(0), then copies every value from the source. The levels
         * must be extracted again at the end, because this(0) computed them for 0. A null source
         * leaves color 0 with default extras. The engineColor array is shared with the source, not
         * cloned.
         */
        public MakeupColor(MakeupColor colorValue) {
            this(0);
			if (colorValue != null) {
				this.intensity = colorValue.getIntensity();
				this.color = colorValue.getColor();
				this.setGUID = colorValue.getSetGUID();
				this.extraData.levelMax = colorValue.getLevelMax();
				this.extraData.levelDefault = colorValue.getLevelDefault();
				this.extraData.shimmer = colorValue.isShimmer();
				this.extraData.shimmerIntensity = colorValue.getShimmerIntensity();
				this.extraData.engineColor = colorValue.getEngineColor();
				this.extraData.shineIntensity = colorValue.getShineIntensity();
				// Read from the field directly, because the getter returns the mapped
				// UIHairDyeMode rather than the raw string.
				this.extraData.hairDyeMode = colorValue.extraData.hairDyeMode;
				this.extraData.glowIntensity = colorValue.getGlowIntensity();
				this.extraData.coverageIntensity = colorValue.getCoverageIntensity();
				this.extraData.skinSmoothIntensity = colorValue.getSkinSmoothIntensity();
				extractRgbLevels(color);
            }
        }

        /**
         * Chains to this(color) so the channel levels are computed, then fills in intensity, set
         * guid and every ExtraData value.
         */
        public MakeupColor(final int color,
						   final int intensity,
						   final String setGUID,
						   final int levelMax,
						   final int levelDefault,
						   final boolean shimmer,
						   final int shimmerIntensity,
						   int[] engineColor,
						   int shineIntensity,
						   String hairDyeMode,
						   int glowIntensity,
						   final int coverageIntensity,
						   final int skinSmoothIntensity) {
            this(color);
            this.intensity = intensity;
			this.setGUID = setGUID;
            this.extraData.levelMax = levelMax;
            this.extraData.levelDefault = levelDefault;
            this.extraData.shimmer = shimmer;
            this.extraData.shimmerIntensity = shimmerIntensity;
            this.extraData.engineColor = engineColor;
            this.extraData.shineIntensity = shineIntensity;
            this.extraData.hairDyeMode = hairDyeMode;
            this.extraData.glowIntensity = glowIntensity;
            this.extraData.coverageIntensity = coverageIntensity;
            this.extraData.skinSmoothIntensity = skinSmoothIntensity;
        }

		public int getRLevel() {
            return rLevel;
        }

        public int getGLevel() {
            return gLevel;
        }

        public int getBLevel() {
            return bLevel;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getColor() {
            return color;
        }

		public int getLevelMax() {
            return extraData.levelMax;
        }

        public int getLevelDefault() {
            return extraData.levelDefault;
        }

        public String getSetGUID() {
            return setGUID;
        }

        //=== private functions ===
        //======================================================================================
        private void extractRgbLevels(int color) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

			rLevel = (r > -1 && r < 256) ? r : 0;
			gLevel = (g > -1 && g < 256) ? g : 0;
			bLevel = (b > -1 && b < 256) ? b : 0;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        /**
         * Eight uppercase hex digits with alpha first; 0xFF336699 gives "FF336699". The % X
         * conversion prints negative ints as their two's-complement bits, so an opaque color never
         * shows a minus sign.
         */
        public String getColorCode() {
            return String.format("%08X", color);
        }

        public int getShimmerIntensity() {
            return extraData.shimmerIntensity;
        }

		public boolean isShimmer() {
			return extraData.shimmer;
		}

		public void setShineIntensity(int shineIntensity) {
            this.extraData.shineIntensity = shineIntensity;
        }

		public int getShineIntensity() {
            return extraData.shineIntensity;
        }

		public int getGlowIntensity() {
            return extraData.glowIntensity;
        }

		public int getCoverageIntensity() {
            return extraData.coverageIntensity;
        }

		public int getSkinSmoothIntensity() {
            return extraData.skinSmoothIntensity;
        }

        /**
         * Two colors count as equal when the color int, levelDefault and levelMax match.
         * Intensity, set guid and the other extras are ignored.
         */
        @Override
		public boolean
		equals(Object o) {
			if(o == this) {
				return true;
			} else if(!(o instanceof MakeupColor)){
				return false;
			}
			MakeupColor other = (MakeupColor) o;
			return color == other.getColor() &&
				getLevelDefault() == other.getLevelDefault() &&
				getLevelMax() == other.getLevelMax();
			}

		/**
		 * Hashes on color alone, which stays consistent with equals, because equal objects always
		 * share the same color.
		 */
		@Override
		public int
		hashCode() {
			return color;
		}

		public int[] getEngineColor() {
			return extraData.engineColor;
		}

		/**
		 * Get UIHairDyeMode.
		 * @return UIHairDyeMode.HAIR_DYE_SALON_MODE, if extraData.hairDyeMode is "salon" or UIHairDyeMode.HAIR_DYE_GENERIC_MODE
		 */
		public
		UIHairDyeMode
		getHairDyeMode() {
            if("salon".equalsIgnoreCase(extraData.hairDyeMode)) {
                return UIHairDyeMode.HAIR_DYE_SALON_MODE;
            } else {
                return UIHairDyeMode.HAIR_DYE_GENERIC_MODE;
            }
        }

		/**
		 * Optional per-color settings. A value of -1 means unset for most of them, glow and skin
		 * smooth start at -1000, and engineColor starts as null.
		 */
		public static class ExtraData {
			/**
			 * Both statics are non-final and shared. Changing either one changes how every caller
			 * parses and formats engine color strings.
			 */
			static int emptyValue = -1;
			static int engineColorCount = 8;

			int levelMax = -1, levelDefault = -1, shimmerIntensity = -1, shineIntensity = -1, coverageIntensity = -1;
			int glowIntensity = -1000, skinSmoothIntensity = -1000;
            boolean shimmer;
            int[] engineColor;
            String hairDyeMode;

			/**
			 * Adds each value under its snake_case key only when the string is non-empty, and
			 * TextUtils.isEmpty also treats null as empty. With all inputs empty the result is an
			 * empty JSONObject. A JSONException is logged, and the object built so far is still
			 * returned.
			 */
			public static JSONObject
			toJSON(String levelMax,
				   String levelDefault,
				   String shimmer,
				   String shimmerIntensity,
				   final String engineColor,
				   final String shineIntensity,
				   final String hairDyeMode,
				   final String glowIntensity,
				   final String coverageIntensity,
				   final String skinSmoothIntensity)
			{
				JSONObject json = new JSONObject();
				try {
					if (!TextUtils.isEmpty(levelMax)) {
						json.put("level_max", levelMax);
					}
					if(!TextUtils.isEmpty(levelDefault)) {
						json.put("level_default", levelDefault);
					}
					if (!TextUtils.isEmpty(shimmer)) {
						json.put("is_shimmer", shimmer);
					}
					if (!TextUtils.isEmpty(shimmerIntensity)) {
						json.put("shimmer_intensity", shimmerIntensity);
					}
					if (!TextUtils.isEmpty(engineColor)) {
						json.put("engine_color", engineColor);
					}
					if (!TextUtils.isEmpty(shineIntensity)) {
						json.put("shine_intensity", shineIntensity);
					}
					if (!TextUtils.isEmpty(hairDyeMode)) {
						json.put("hair_dye_mode", hairDyeMode);
					}
					if (!TextUtils.isEmpty(glowIntensity)) {
						json.put("glow_intensity", glowIntensity);
					}
					if (!TextUtils.isEmpty(coverageIntensity)) {
						json.put("coverage_intensity", coverageIntensity);
					}
					if (!TextUtils.isEmpty(skinSmoothIntensity)) {
						json.put("skin_smooth_intensity", skinSmoothIntensity);
					}
				} catch (JSONException e) {
					Log.e("YMKPrimitiveData", "", e);
				}
				return json;
            }

			/**
			 * Turns the ints into strings for the string overload. levelMax and levelDefault are
			 * written only when greater than 0, glow only when not -1000, and coverage and skin
			 * smooth only when not -1. Shimmer, shimmerIntensity and shineIntensity are always
			 * written, so an unset shine still appears as "-1".
			 */
			public static
			JSONObject
			toJSON(final int levelMax,
				   final int levelDefault,
				   final boolean shimmer,
				   final int shimmerIntensity,
				   final String engineColor,
				   final int shineIntensity,
				   final String hairDyeMode,
				   final int glowIntensity,
				   final int coverageIntensity,
				   final int skinSmoothIntensity)
			{
				// Normalizes the incoming engine color text to the fixed eight-slot form before it
				// is stored.
				String engineColorString = formatEngineColorString(engineColor);

                return toJSON(levelMax > 0 ? String.valueOf(levelMax) : "",
                        levelDefault > 0 ? String.valueOf(levelDefault) : "",
                        String.valueOf(shimmer),
                        String.valueOf(shimmerIntensity),
                        engineColorString,
                        String.valueOf(shineIntensity),
                        hairDyeMode,
                        glowIntensity != -1000 ? String.valueOf(glowIntensity) : "",
                        coverageIntensity != -1 ? String.valueOf(coverageIntensity) : "",
                        skinSmoothIntensity != -1 ? String.valueOf(skinSmoothIntensity) : "");
            }

			/**
			 * Null or empty input returns "". Otherwise the text is parsed into engineColorCount
			 * slots: missing or blank fields become emptyValue, and fields past the count are
			 * dropped. Then it is formatted again, so "10,,30" becomes "10,,30,,,,,". A field that
			 * is not a plain integer, such as " 5" with a space, throws NumberFormatException.
			 */
			public static
			String
			formatEngineColorString(final String engineColorString)
			{
				if (engineColorString == null) {
					Log.v("YMKPrimitiveData", "formatEngineColorString(), Info. engineColorString is null");
					return "";
				}

				if (engineColorString.isEmpty()) {
					return "";
                }

				String[] engineColorStringArray = engineColorString.split(",");
				int[] engineColor = new int[engineColorCount];

				for (int i = 0; i < engineColorCount; i++) {
					if (i < engineColorStringArray.length &&
						engineColorStringArray[i] != null && !engineColorStringArray[i].isEmpty())
					{// value is valid
						engineColor[i] = Integer.parseInt(engineColorStringArray[i]);
					} else {// skip this value
                        engineColor[i] = emptyValue;
                    }
                }

				return formatEngineColorString(engineColor);
			}

			/**
			 * Writes each slot that is not emptyValue and a comma after every slot except the one
			 * at index length-1. An eight-slot array therefore always yields exactly seven commas.
			 * A literal -1 is dropped like an empty slot, so [-1,5,...all -1] gives ",5,,,,,,". A
			 * null array logs an error and returns "".
			 */
			public static
			String
			formatEngineColorString(final int[] engineColor)
			{
				if (engineColor == null) {
					Log.e("YMKPrimitiveData", "formatEngineColorString(), Info. engineColor is null");
					return "";

				}
				StringBuilder engineColorStringBuilder = new StringBuilder();

				for (int i = 0; i < engineColorCount; i++) {
					if (i < engineColor.length && engineColor[i] != emptyValue) {
						engineColorStringBuilder.append(engineColor[i]);
					}

					if (i != engineColor.length - 1) {
						engineColorStringBuilder.append(",");
                    }
                }

				// Eight empty slots produce seven bare commas; these collapse to "" so a fully
				// empty color list looks the same as no engine color at all.
				if (",,,,,,,".equals(engineColorStringBuilder.toString())) {
					return "";
				} else {
					return engineColorStringBuilder.toString();
                }
            }

			/**
			 * Always returns an array of engineColorCount entries. Null becomes "", which splits
			 * into one empty field, so every slot is emptyValue. Blank or missing fields also get
			 * emptyValue, and non-numeric fields throw NumberFormatException.
			 */
			public static
			int[]
			getEngineColors(String engineColorString) {
				engineColorString = (engineColorString == null) ? "" : engineColorString;
				String[] engineColorStringArray = engineColorString.split(",");

				int[] engineColors = new int[engineColorCount];

				for (int i = 0; i < engineColorCount; i++) {
					if (i < engineColorStringArray.length &&
						engineColorStringArray[i] != null && !engineColorStringArray[i].isEmpty())
					{// value is valid
						engineColors[i] = Integer.parseInt(engineColorStringArray[i]);
					} else {// skip this value
						engineColors[i] = emptyValue;
                }
				}

				return engineColors;
			}
        }
    }

	/**
	 * Immutable mask geometry for one pattern: source images, placement, eye and brow landmark
	 * points, anchors, feather points, model paths and 3D brow settings. Values are stored as
	 * given, and null Points are allowed.
	 */
	public static final class Mask {
		private final String patternId;
		private final String src;
		private final String shapeSrc;
		private final String imageSrc;
		private final String secondSrc;
		private final Position position;
		private final Point eyeLeft;
		private final Point eyeTop;
        private final Point eyeRight;
		private final Point eyeBottom;
		private final EyeShadowSide eyeShadowSide;
		private final Point browHead;
		private final Point browTop;
		private final Point browTail;
		private final Point basicBrowHead;
		private final Point basicBrowTop;
		private final Point basicBrowTail;
		private final Point basicEyeHead;
		private final Point basicEyeTop;
		private final Point basicEyeTail;
		private final Point anchorLeft;
		private final Point anchorRight;
		private final Point anchorLeftTop;
		private final Point anchorLeftBottom;
		private final Point anchorRightTop;
		private final Point anchorRightBottom;
		private final String maskWidth;
		private final int order;
		private final String thumbnail;
		private final String colorSetGuid;
		private final Point featherHead;
		private final Point featherTop;
		private final Point featherMiddle;
		private final Point featherTail;
        private final String obbSrc;
		private final String obbPath;
		private final String obbPathLeft;
		private final String obbPathRight;
		private final String occluderPath;
		private final int hairWarpStrength;
		//3d brow data
		private final String shapeSrc3d;
		private final Point browHead3d;
		private final Point browTop3d;
		private final Point browTail3d;
		private final int browPositionX;		//brow position x
		private final int browPositionY;		//brow position y
		private final int browThickness;		//thickness factor
		private final int browCurvature;		//curvature factor
		private final int browDefinition;		//definition factor
		private final int browOversizeRatio;   //oversize ratio
		private final Point upperHead3d;
		private final Point upperMiddle3d;
		private final Point upperTail3d;
		private final Point lowerHead3d;
		private final Point lowerMiddle3d;
		private final Point lowerTail3d;
		private final String featherSrc3d;
		private final boolean browGoldenRatio; // 3d brow golden ratio or not
		private final boolean browMatchThickness; // 3d brow match thickness or not
		private final int browHeadLocation; // 3d brow head location
		private final int browTailLocation; // 3d brow tail location

		public Mask(String patternId, String src, String shapeSrc, String imageSrc, String secondSrc, Position position, Point eyeLeft, Point eyeTop, Point eyeRight, Point eyeBottom, EyeShadowSide eyeShadowSide, Point browHead, Point browTop, Point browTail, Point basicBrowHead, Point basicBrowTop, Point basicBrowTail, Point basicEyeHead, Point basicEyeTop, Point basicEyeTail, Point anchorLeft, Point anchorRight, Point anchorLeftTop, Point anchorLeftBottom, Point anchorRightTop, Point anchorRightBottom, String maskWidth, int order, String thumbnail, String colorSetGuid, Point featherHead, Point featherTop, Point featherMiddle, Point featherTail, String obbSrc,
            String obbPath, String obbPathLeft, String obbPathRight, String occluderPath, int hairWarpStrength, String shapeSrc3d, Point browHead3d, Point browTop3d, Point browTail3d, int browPositionX, int browPositionY, int browThickness, int browCurvature, int browDefinition, int browOversizeRatio, Point upperHead3d, Point upperMiddle3d, Point upperTail3d, Point lowerHead3d, Point lowerMiddle3d, Point lowerTail3d, String featherSrc3d, boolean browGoldenRatio,
            boolean browMatchThickness, int browHeadLocation, int browTailLocation) {
            this.patternId = patternId;
            this.src = src;
            this.shapeSrc = shapeSrc;
            this.imageSrc = imageSrc;
            this.secondSrc = secondSrc;
            this.position = position;
            this.eyeLeft = eyeLeft;
            this.eyeTop = eyeTop;
            this.eyeRight = eyeRight;
            this.eyeBottom = eyeBottom;
            this.eyeShadowSide = eyeShadowSide;
            this.browHead = browHead;
            this.browTop = browTop;
            this.browTail = browTail;
            this.basicBrowHead = basicBrowHead;
            this.basicBrowTop = basicBrowTop;
            this.basicBrowTail = basicBrowTail;
            this.basicEyeHead = basicEyeHead;
            this.basicEyeTop = basicEyeTop;
            this.basicEyeTail = basicEyeTail;
            this.anchorLeft = anchorLeft;
            this.anchorRight = anchorRight;
            this.anchorLeftTop = anchorLeftTop;
            this.anchorLeftBottom = anchorLeftBottom;
            this.anchorRightTop = anchorRightTop;
            this.anchorRightBottom = anchorRightBottom;
            this.maskWidth = maskWidth;
            this.order = order;
            this.thumbnail = thumbnail;
            this.colorSetGuid = colorSetGuid;
            this.featherHead = featherHead;
            this.featherTop = featherTop;
            this.featherMiddle = featherMiddle;
            this.featherTail = featherTail;
            this.obbSrc = obbSrc;

            this.obbPath = obbPath;
            this.obbPathLeft = obbPathLeft;
            this.obbPathRight = obbPathRight;
			this.occluderPath = occluderPath;

			this.hairWarpStrength = hairWarpStrength;

			this.shapeSrc3d = shapeSrc3d;
            this.browHead3d = browHead3d;
            this.browTop3d = browTop3d;
            this.browTail3d = browTail3d;
            this.browPositionX = browPositionX;
            this.browPositionY = browPositionY;
            this.browThickness = browThickness;
            this.browCurvature = browCurvature;
            this.browDefinition = browDefinition;
            this.browOversizeRatio = browOversizeRatio;
            this.upperHead3d = upperHead3d;
            this.upperMiddle3d = upperMiddle3d;
            this.upperTail3d = upperTail3d;
            this.lowerHead3d = lowerHead3d;
            this.lowerMiddle3d = lowerMiddle3d;
            this.lowerTail3d = lowerTail3d;
			this.featherSrc3d = featherSrc3d;
			this.browGoldenRatio = browGoldenRatio;
            this.browMatchThickness = browMatchThickness;
            this.browHeadLocation = browHeadLocation;
            this.browTailLocation = browTailLocation;
        }

        /**
         * Matches positionStr against the Position names, ignoring case: "highlight" gives
         * HIGHLIGHT, and an unknown string gives NONE. A null argument throws
         * NullPointerException, because the argument is the receiver of equalsIgnoreCase.
         */
        public static Position convertStringToPosition(String positionStr) {
            if (positionStr.equalsIgnoreCase(Position.LEFT.name())) {
                return Position.LEFT;
            } else if (positionStr.equalsIgnoreCase(Position.RIGHT.name())) {
                return Position.RIGHT;
            } else if (positionStr.equalsIgnoreCase(Position.UPPER.name())) {
                return Position.UPPER;
            } else if (positionStr.equalsIgnoreCase(Position.LOWER.name())) {
                return Position.LOWER;
            } else if (positionStr.equalsIgnoreCase(Position.HIGHLIGHT.name())) {
                return Position.HIGHLIGHT;
            } else if (positionStr.equalsIgnoreCase(Position.CONTOUR.name())) {
                return Position.CONTOUR;
            }

            return Position.NONE;
        }

        /**
         * Case-insensitive match on the side names; an unknown string falls back to BOTH, the same
         * value "both" gives. A null argument throws NullPointerException.
         */
        public static EyeShadowSide convertStringToEyeShadowSide(String eyeShadowSideStr) {
            if (eyeShadowSideStr.equalsIgnoreCase(EyeShadowSide.BOTH.name()))
                return EyeShadowSide.BOTH;
            else if (eyeShadowSideStr.equalsIgnoreCase(EyeShadowSide.LEFT.name()))
                return EyeShadowSide.LEFT;
            else if (eyeShadowSideStr.equalsIgnoreCase(EyeShadowSide.RIGHT.name()))
                return EyeShadowSide.RIGHT;

            return EyeShadowSide.BOTH;
        }

        public String getSrc() {
            return src;
        }

        public String getImageSrc() {
            return imageSrc;
        }

        public Position getPosition() {
            return position;
        }

        public EyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public Point getAnchorLeftTop() {
            return anchorLeftTop;
        }

        public String getObbPath() {
            return obbPath;
        }

        public String getObbPathLeft() {
            return obbPathLeft;
        }

        public String getObbPathRight() {
            return obbPathRight;
        }

        public String getOccluderPath() {
            return occluderPath;
        }

        public String getShapeSrc3d() {
            return shapeSrc3d;
        }

        public Point getBrowHead3d() {
            return browHead3d;
        }

        public Point getBrowTop3d() {
            return browTop3d;
        }

        public Point getBrowTail3d() {
            return browTail3d;
        }

        public int getBrowPositionX() {
            return browPositionX;
        }

        public int getBrowPositionY() {
            return browPositionY;
        }

        public int getBrowThickness() {
            return browThickness;
        }

        public int getBrowCurvature() {
            return browCurvature;
        }

        public int getBrowDefinition() {
            return browDefinition;
        }

        public int getBrowOversizeRatio() {
            return browOversizeRatio;
        }

        public Point getUpperHead3d() {
            return upperHead3d;
        }

        public Point getUpperMiddle3d() {
            return upperMiddle3d;
        }

        public Point getUpperTail3d() {
            return upperTail3d;
        }

        public Point getLowerHead3d() {
            return lowerHead3d;
        }

        public Point getLowerMiddle3d() {
            return lowerMiddle3d;
        }

        public Point getLowerTail3d() {
            return lowerTail3d;
        }

        public String getFeatherSrc3d() {
            return featherSrc3d;
        }

        public boolean isEnabledBrowGoldenRatio() {
            return browGoldenRatio;
        }

        public boolean isEnabledBrowMatchThickness() {
            return browMatchThickness;
        }

        public int getBrowHeadLocation() {
            return browHeadLocation;
        }

        public int getBrowTailLocation() {
            return browTailLocation;
        }

        /**
         * Lists most fields. It leaves out the feather points, obbSrc, obbPathLeft, obbPathRight,
         * shapeSrc3d and the three 3D brow head, top and tail points.
         */
        @Override
		public String toString() {
            return "Mask [anchorLeft=" + anchorLeft + ", patternId='" + patternId + "', src='" + src + "', shapeSrc='" + shapeSrc + "', imageSrc='" + imageSrc + "', secondSrc='" + secondSrc
                    + "', position=" + position + ", eyeleft=" + eyeLeft + ", eyetop=" + eyeTop + ", eyeright=" + eyeRight + ", eyebottom=" + eyeBottom + ", eyeShadowSide=" + eyeShadowSide 
					+ ", browHead=" + browHead + ", browTop=" + browTop + ", browTail=" + browTail
                    + ", basicBrowHead=" + basicBrowHead + ", basicBrowTop=" + basicBrowTop + ", basicBrowTail=" + basicBrowTail + ", basicEyeHead=" + basicEyeHead + ", basicEyeTop=" + basicEyeTop
                    + ", basicEyeTail=" + basicEyeTail + ", anchorRight=" + anchorRight + ", anchorLeftTop=" + anchorLeftTop + ", anchorLeftBottom=" + anchorLeftBottom + ", anchorRightTop="
                    + anchorRightTop + ", anchorRightBottom=" + anchorRightBottom + ", maskWidth='" + maskWidth + "', order=" + order + ", thumbnail='" + thumbnail
                    + "', colorSetGuid='" + colorSetGuid
                    + "', obbPath=" + obbPath + "', occluderPath=" + occluderPath
					+ ", hairWarpStrength=" + hairWarpStrength
					+ ", browPositionX=" + browPositionX + ", browPositionY=" + browPositionY
                    + ", browThickness=" + browThickness + ", browCurvature=" + browCurvature
                    + ", browDefinition=" + browDefinition + ", browOversizedRatio=" + browOversizeRatio
                    + ", upperHead3d=" + upperHead3d + ", upperMiddle3d=" + upperMiddle3d + ", upperTail3d=" + upperTail3d
                    + ", lowerHead3d=" + lowerHead3d + ", lowerMiddle3d=" + lowerMiddle3d + ", lowerTail3d=" + lowerTail3d
                    + ", featherSrc3d='" + featherSrc3d
                    + "', browGoldenRatio=" + browGoldenRatio + ", browMatchThickness=" + browMatchThickness
                    + ", browHeadLocation=" + browHeadLocation + ", browTailLocation=" + browTailLocation + "]";
        }

        /**
         * NONE is the fallback from convertStringToPosition for any unrecognized name.
         */
        public enum Position {
            LEFT, RIGHT, UPPER, LOWER, HIGHLIGHT, CONTOUR, NONE
        }

        /**
         * BOTH is both a real choice and the fallback for unrecognized text.
         */
        public enum EyeShadowSide {
            BOTH, LEFT, RIGHT
        }
    }
}
