/*
 * Turns a batch of requested make-up effects into writes on a live control's LiveSettingCtrl.
 * newConfiguration() hands out a Configuration that records, per BeautyMode, either an Effect to
 * set or a null that means clear. configure() first goes over every recorded effect, rejects any
 * mode that supportedModes or Params.allows refuses, and builds and validates its payload through
 * createPayload. Only then does it take VENUS_WRITE_LOCK and call clear or apply for each mode,
 * after clearing the enabled effects if clearAllEffects was called. PayloadCreatorParameters, made
 * by its Builder, carries the per-effect numbers that createPayload reads.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.jniproxy.VN_BlushType;
import com.renvivel.perfectlib.jniproxy.VN_EyebrowMode;
import com.renvivel.perfectlib.jniproxy.VN_Lipliner_Type;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.HairDyePatternType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.MakeupColor;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Applies make-up settings to a live make-up control: a Configuration collects the effects to set
 * or clear, and configure() writes them, with the payload each effect needs, into the control's
 * LiveSettingCtrl, from where the engine parameters are updated on the next frame.
 */
public final class ApplyEffectCtrl {

    /**
     * Every write to the engine holds this lock; it is reentrant, as applying parameters while
     * tracking takes it twice.
     */
    public static final ReentrantReadWriteLock.WriteLock VENUS_WRITE_LOCK = new ReentrantReadWriteLock().writeLock();

    /** Accessories the engine draws as 3D objects. */
    public static final Set<BeautyMode> object3dModes = Collections.unmodifiableSet(EnumSet.of(
            BeautyMode.EYE_WEAR, BeautyMode.REAL_3D_EYEWEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.HAT));

    /** Every effect a photo can take. */
    public static final Set<BeautyMode> ALL_PHOTO_EFFECTS = Collections.unmodifiableSet(
            EnumSet.complementOf(EnumSet.of(BeautyMode.UNDEFINED, BeautyMode.NAIL, BeautyMode.COLOR_EFFECT)));

    /** Reshape effects: an intensity and no colors. */
    static final Set<BeautyMode> RESHAPE_MODES = Collections.unmodifiableSet(EnumSet.of(
            BeautyMode.FACE_RESHAPE, BeautyMode.FACE_RESHAPE_LEFT, BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE, BeautyMode.CHIN_RESHAPE_LEFT, BeautyMode.CHIN_RESHAPE_RIGHT, BeautyMode.CHIN_LENGTH,
            BeautyMode.FACE_WIDTH, BeautyMode.FACE_CHEEKBONE, BeautyMode.FACE_JAW,
            BeautyMode.NOSE_SIZE, BeautyMode.NOSE_LENGTH, BeautyMode.NOSE_BRIDGE, BeautyMode.NOSE_TIP, BeautyMode.NOSE_WING, BeautyMode.NOSE_WIDTH,
            BeautyMode.EYE_SIZE, BeautyMode.EYE_SIZE_LEFT, BeautyMode.EYE_SIZE_RIGHT, BeautyMode.EYE_WIDTH, BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_DISTANCE, BeautyMode.EYE_SLANT,
            BeautyMode.LIP_SIZE, BeautyMode.LIP_WIDTH, BeautyMode.LIP_HEIGHT, BeautyMode.LIP_HEIGHT_UPPER, BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_PEAK));

    /**
     * The LiveSettingCtrl is fetched from this control on each configure() call rather than being
     * kept here.
     */
    private final LiveMakeupCtrlInterface ctrl;
    private final int maxFaceCount;
    /**
     * configure() checks this set together with params.allows; a mode must pass both before its
     * effect can be set.
     */
    private final Set<BeautyMode> supportedModes;
    private final Params params;

    public ApplyEffectCtrl(final LiveMakeupCtrlInterface ctrl, final int maxFaceCount, final Set<BeautyMode> supportedModes, final Params params) {
        this.ctrl = Objects.requireNonNull(ctrl, "ctrl == null");
        this.maxFaceCount = maxFaceCount;
        // Sets.immutableEnumSet copies the caller's set, so later changes to that set don't change
        // what this instance accepts.
        this.supportedModes = Sets.immutableEnumSet(supportedModes);
        // params is kept by reference, not copied; its fields are public and mutable, so a later
        // change by the caller changes what allows() accepts at the next configure().
        this.params = Objects.requireNonNull(params, "params == null");
    }

    /**
     * Each Configuration is an inner instance bound to this control; several can exist at once,
     * and none of them writes anything before its configure().
     */
    public Configuration newConfiguration() {
        return new Configuration();
    }

    /**
     * Which effects an SDK instance enables, and the occluder models found for eyewear.
     */
    public static final class Params {
        /**
         * All enable flags start false, and every branch of allows() returns one of them, so a
         * fresh Params allows no effect at all.
         */
        public boolean enableMakeup;
        public boolean enableFoundationOnly;
        public boolean enableFunSticker;
        public boolean enableDetailedReshape;
        public boolean enableCubeEyewear;
        public boolean enableReal3DEyewear;
        public boolean enableEarrings;
        public boolean enableHairDye;
        public String defaultEyewearOccluderFilePath = "";
        public String defaultOccluderFilePath = "";

        /**
         * Copies each of the ten fields, so afterwards this Params matches other as it was at the
         * call; later changes to other are not seen.
         */
        public void copyFrom(final Params other) {
            enableMakeup = other.enableMakeup;
            enableFoundationOnly = other.enableFoundationOnly;
            enableFunSticker = other.enableFunSticker;
            enableDetailedReshape = other.enableDetailedReshape;
            enableCubeEyewear = other.enableCubeEyewear;
            enableReal3DEyewear = other.enableReal3DEyewear;
            enableEarrings = other.enableEarrings;
            enableHairDye = other.enableHairDye;
            defaultEyewearOccluderFilePath = other.defaultEyewearOccluderFilePath;
            defaultOccluderFilePath = other.defaultOccluderFilePath;
        }

        /** Whether the instance was made for this effect at all. */
        boolean allows(final BeautyMode mode) {
            // The checks run top to bottom and the first match decides; HAIR_DYE, CUBE_EYEWEAR and
            // EARRINGS each depend only on their own flag.
            if (mode == BeautyMode.HAIR_DYE) {
                return enableHairDye;
            }
            if (mode == BeautyMode.CUBE_EYEWEAR) {
                return enableCubeEyewear;
            }
            if (mode == BeautyMode.EARRINGS) {
                return enableEarrings;
            }
            // Every mode in object3dModes depends on enableReal3DEyewear, including EYE_WEAR,
            // HAIR_BAND, NECKLACE and HAT.
            if (object3dModes.contains(mode)) {
                return enableReal3DEyewear;
            }
            // Either flag opens reshape; e.g. a Params with only enableDetailedReshape true allows
            // NOSE_WIDTH, while BLUSH falls through to the last line and is refused.
            if (RESHAPE_MODES.contains(mode)) {
                return enableMakeup || enableDetailedReshape;
            }
            // SKIN_TONER is the only mode that enableFoundationOnly opens.
            if (mode == BeautyMode.SKIN_TONER) {
                return enableMakeup || enableFoundationOnly;
            }
            // Every remaining mode, including modes no flag names such as UNDEFINED, needs
            // enableMakeup.
            return enableMakeup;
        }
    }

    /**
     * Settings of one effect that its payload is made from; unset values keep their defaults (-1000
     * for the brow, foundation and lip liner numbers the templates may leave out).
     */
    public static final class PayloadCreatorParameters {
        /**
         * Read only for EYE_BROW; browDefinition, browHeadLocation and browTailLocation default to
         * 0, not -1000.
         */
        final int browPositionX, browPositionY, browThickness, browCurvature, browDefinition, browHeadLocation, browTailLocation;
        final List<String> palettes;
        /**
         * palettes, colorIntensities and shineIntensities are read only for HAIR_DYE; an empty
         * colorIntensities list makes the hair dye colors come from the effect's MakeupColor list
         * instead.
         */
        final List<Integer> colorIntensities;
        final List<Integer> shineIntensities;
        final float ombreRange, ombreLineOffset;
        final HairDyePatternType hairDyePatternType;
        final int coloringSection;
        final int glowIntensity, smoothIntensity;
        final VN_BlushType blushTextureType;
        final float blushShimmerDensity;
        final int blushGlowIntensity, blushShimmerColor;
        /**
         * Null unless set; they are passed unchanged to the face contour builder.
         */
        final FaceContourPayload.Setting highlightSetting, contourSetting;
        final VN_Lipliner_Type lipLinerType;
        final int lipLinerThickness, lipLinerSmoothness, lipLinerWidthEnlarge, lipLinerUpperEnlarge, lipLinerLowerEnlarge;
        final List<LipLinerPayload.Setting> lipLinerSettings;

        /**
         * Takes the Builder's values as they are when build() runs. The lists are immutable copies
         * or empty lists, so setting the builder again afterwards doesn't change an instance
         * already built.
         */
        private PayloadCreatorParameters(final Builder b) {
            browPositionX = b.browPositionX;
            browPositionY = b.browPositionY;
            browThickness = b.browThickness;
            browCurvature = b.browCurvature;
            browDefinition = b.browDefinition;
            browHeadLocation = b.browHeadLocation;
            browTailLocation = b.browTailLocation;
            palettes = b.palettes;
            colorIntensities = b.colorIntensities;
            shineIntensities = b.shineIntensities;
            ombreRange = b.ombreRange;
            ombreLineOffset = b.ombreLineOffset;
            hairDyePatternType = b.hairDyePatternType;
            coloringSection = b.coloringSection;
            glowIntensity = b.glowIntensity;
            smoothIntensity = b.smoothIntensity;
            blushTextureType = b.blushTextureType;
            blushShimmerDensity = b.blushShimmerDensity;
            blushGlowIntensity = b.blushGlowIntensity;
            blushShimmerColor = b.blushShimmerColor;
            highlightSetting = b.highlightSetting;
            contourSetting = b.contourSetting;
            lipLinerType = b.lipLinerType;
            lipLinerThickness = b.lipLinerThickness;
            lipLinerSmoothness = b.lipLinerSmoothness;
            lipLinerWidthEnlarge = b.lipLinerWidthEnlarge;
            lipLinerUpperEnlarge = b.lipLinerUpperEnlarge;
            lipLinerLowerEnlarge = b.lipLinerLowerEnlarge;
            lipLinerSettings = b.lipLinerSettings;
        }

        public static final class Builder {
            /**
             * -1000 marks an unset brow position, thickness or curvature; the other three brow
             * values start at 0.
             */
            private int browPositionX = -1000, browPositionY = -1000, browThickness = -1000, browCurvature = -1000, browDefinition, browHeadLocation, browTailLocation;
            private List<String> palettes = Collections.emptyList();
            private List<Integer> colorIntensities = Collections.emptyList();
            private List<Integer> shineIntensities = Collections.emptyList();
            private float ombreRange, ombreLineOffset;
            /**
             * The three enum fields start with a value and their setters reject null, so
             * createPayload never reads a null type.
             */
            private HairDyePatternType hairDyePatternType = HairDyePatternType.NONE;
            private int coloringSection;
            /**
             * Unset glow and smooth stay -1000 and are passed as such into the foundation payload.
             */
            private int glowIntensity = -1000, smoothIntensity = -1000;
            private VN_BlushType blushTextureType = VN_BlushType.VN_BLUSH_MATTE;
            private float blushShimmerDensity;
            private int blushGlowIntensity, blushShimmerColor;
            /**
             * These two stay null until their setters are called.
             */
            private FaceContourPayload.Setting highlightSetting, contourSetting;
            private VN_Lipliner_Type lipLinerType = VN_Lipliner_Type.LIPLINER_THICK;
            private int lipLinerThickness = -1000, lipLinerSmoothness = -1000, lipLinerWidthEnlarge = -1000, lipLinerUpperEnlarge = -1000, lipLinerLowerEnlarge = -1000;
            private List<LipLinerPayload.Setting> lipLinerSettings = Collections.emptyList();

            public Builder setBrowPositionX(final int value) {
                browPositionX = value;
                return this;
            }

            public Builder setBrowPositionY(final int value) {
                browPositionY = value;
                return this;
            }

            public Builder setBrowThickness(final int value) {
                browThickness = value;
                return this;
            }

            public Builder setBrowCurvature(final int value) {
                browCurvature = value;
                return this;
            }

            public Builder setBrowDefinition(final int value) {
                browDefinition = value;
                return this;
            }

            public Builder setBrowHeadLocation(final int value) {
                browHeadLocation = value;
                return this;
            }

            public Builder setBrowTailLocation(final int value) {
                browTailLocation = value;
                return this;
            }

            public Builder setPalettes(final List<String> value) {
                // ImmutableList.copyOf throws on a null list or a null element and takes a copy,
                // so later edits to the caller's list don't reach the built parameters.
                palettes = ImmutableList.copyOf(value);
                return this;
            }

            public Builder setColorIntensities(final List<Integer> value) {
                colorIntensities = ImmutableList.copyOf(value);
                return this;
            }

            public Builder setShineIntensities(final List<Integer> value) {
                shineIntensities = ImmutableList.copyOf(value);
                return this;
            }

            public Builder setOmbreRange(final float value) {
                ombreRange = value;
                return this;
            }

            public Builder setOmbreLineOffset(final float value) {
                ombreLineOffset = value;
                return this;
            }

            public Builder setHairDyePatternType(final HairDyePatternType value) {
                // A null pattern type fails here, when it is set, and not later in configure().
                hairDyePatternType = Objects.requireNonNull(value);
                return this;
            }

            public Builder setColoringSection(final int value) {
                coloringSection = value;
                return this;
            }

            public Builder setGlowIntensity(final int value) {
                glowIntensity = value;
                return this;
            }

            public Builder setSmoothIntensity(final int value) {
                smoothIntensity = value;
                return this;
            }

            public Builder setBlushTextureType(final VN_BlushType value) {
                blushTextureType = Objects.requireNonNull(value);
                return this;
            }

            public Builder setBlushShimmerDensity(final float value) {
                blushShimmerDensity = value;
                return this;
            }

            public Builder setBlushGlowIntensity(final int value) {
                blushGlowIntensity = value;
                return this;
            }

            public Builder setBlushShimmerColor(final int value) {
                blushShimmerColor = value;
                return this;
            }

            public Builder setHighlightSetting(final FaceContourPayload.Setting value) {
                highlightSetting = value;
                return this;
            }

            public Builder setContourSetting(final FaceContourPayload.Setting value) {
                contourSetting = value;
                return this;
            }

            public Builder setLipLinerType(final VN_Lipliner_Type value) {
                lipLinerType = Objects.requireNonNull(value);
                return this;
            }

            public Builder setLipLinerThickness(final int value) {
                lipLinerThickness = value;
                return this;
            }

            public Builder setLipLinerSmoothness(final int value) {
                lipLinerSmoothness = value;
                return this;
            }

            public Builder setLipLinerWidthEnlarge(final int value) {
                lipLinerWidthEnlarge = value;
                return this;
            }

            public Builder setLipLinerUpperEnlarge(final int value) {
                lipLinerUpperEnlarge = value;
                return this;
            }

            public Builder setLipLinerLowerEnlarge(final int value) {
                lipLinerLowerEnlarge = value;
                return this;
            }

            public Builder setLipLinerSettings(final List<LipLinerPayload.Setting> value) {
                lipLinerSettings = ImmutableList.copyOf(value);
                return this;
            }

            /**
             * Each call makes a new instance from the builder's current values, so one builder can
             * produce several parameter sets.
             */
            public PayloadCreatorParameters build() {
                return new PayloadCreatorParameters(this);
            }
        }
    }

    /** One effect to set: where its look comes from and the values its payload is made from. */
    private static final class Effect {
        /**
         * Both GUIDs may be null; only EYE_SHADOW with a non-empty color list requires them in
         * createPayload.
         */
        final String patternGuid;
        final String paletteGuid;
        final List<MakeupColor> colors;
        final PayloadCreatorParameters parameters;
        /**
         * -1000 for colored effects; only apply() reads this value, and only for reshape modes.
         */
        final int intensity;

        Effect(final String patternGuid, final String paletteGuid, final List<MakeupColor> colors, final PayloadCreatorParameters parameters, final int intensity) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colors = colors;
            this.parameters = parameters;
            this.intensity = intensity;
        }
    }

    /**
     * The effects to set or clear in one go. Nothing changes until configure(), which checks every
     * effect first, so a configuration that fails leaves the control as it was.
     */
    public final class Configuration {
        /** Null value: clear the effect. */
        private final Map<BeautyMode, Effect> effects = new EnumMap<>(BeautyMode.class);
        /**
         * Once set it stays set, so each later configure() on the same Configuration clears the
         * enabled effects again.
         */
        private boolean clearAll;

        /**
         * Only newConfiguration() can create one, which ties the configuration to its
         * ApplyEffectCtrl.
         */
        private Configuration() {
        }

        /** Sets a colored effect; colors are copied. */
        public Configuration setEffect(final BeautyMode mode, final String patternGuid, final String paletteGuid,
                                       final List<MakeupColor> colors, final PayloadCreatorParameters parameters) {
            // A new list is filled with new MakeupColor(color) for each color, so the caller can
            // change its own list afterwards without touching the queued effect.
            final List<MakeupColor> copies = new ArrayList<>();
            for (final MakeupColor color : Objects.requireNonNull(colors, "colors == null")) {
                copies.add(new MakeupColor(color));
            }
            // Support isn't checked here; an unsupported mode fails only in configure(). A later
            // call for the same mode, or a clearEffect, replaces this entry.
            effects.put(Objects.requireNonNull(mode), new Effect(patternGuid, paletteGuid, copies,
                    Objects.requireNonNull(parameters, "parameters == null"), -1000));
            return this;
        }

        /** Sets a reshape effect to an intensity. */
        public Configuration setReshape(final BeautyMode mode, final int intensity) {
            // A non-reshape mode is rejected at once, unlike unsupported modes, which fail only in
            // configure().
            if (!RESHAPE_MODES.contains(mode)) {
                throw new IllegalArgumentException(mode + " is not a reshape effect");
            }
            // Null parameters are fine here: reshape modes hit createPayload's default branch,
            // which returns null without reading them.
            effects.put(mode, new Effect(null, null, Collections.<MakeupColor>emptyList(), null, intensity));
            return this;
        }

        public Configuration clearEffect(final BeautyMode mode) {
            // A null value marks a clear; it replaces any effect set earlier for this mode in this
            // configuration.
            effects.put(Objects.requireNonNull(mode), null);
            return this;
        }

        /** Clears every effect set before; effects set in this configuration are then applied. */
        public Configuration clearAllEffects() {
            clearAll = true;
            return this;
        }

        public void configure() throws Exception {
            final Map<BeautyMode, Object> payloads = new EnumMap<>(BeautyMode.class);
            for (final Map.Entry<BeautyMode, Effect> entry : effects.entrySet()) {
                final BeautyMode mode = entry.getKey();
                final Effect effect = entry.getValue();
                // Clears skip both the support check and payload building, so any mode can be
                // cleared, even one this control doesn't support.
                if (effect == null) {
                    continue;
                }
                // The exception is thrown before the lock is taken or anything is written.
                if (!supportedModes.contains(mode) || !params.allows(mode)) {
                    throw new UnsupportedOperationException(mode + " is not supported here");
                }
                // Reshape modes and modes without a case in createPayload get null here, and
                // instanceof is false for null, so they skip validate().
                final Object payload = createPayload(mode, effect);
                if (payload instanceof Validatable) {
                    ((Validatable) payload).validate();
                }
                payloads.put(mode, payload);
            }
            final LiveSettingCtrl settingCtrl = ctrl.getLiveSettingCtrl();
            // Every write below happens under VENUS_WRITE_LOCK; the finally block releases it even
            // when a write throws.
            VENUS_WRITE_LOCK.lock();
            try {
                // The wipe runs before this configuration's own entries; e.g. with LIP_STICK and
                // EYE_SHADOW enabled, clearAllEffects plus setEffect(BLUSH) ends with BLUSH
                // enabled and the other two disabled.
                if (clearAll) {
                    for (final BeautyMode mode : settingCtrl.getEnabledEffects()) {
                        clear(settingCtrl, mode);
                    }
                }
                // An EnumMap iterates in BeautyMode declaration order, so effects are written in
                // that order and not in the order of the set and clear calls.
                for (final Map.Entry<BeautyMode, Effect> entry : effects.entrySet()) {
                    final BeautyMode mode = entry.getKey();
                    final Effect effect = entry.getValue();
                    if (effect == null) {
                        clear(settingCtrl, mode);
                    } else {
                        apply(settingCtrl, mode, effect, payloads.get(mode));
                    }
                }
            } finally {
                VENUS_WRITE_LOCK.unlock();
            }
        }
    }

    /**
     * Disables the mode, then drops its payload and colors. The eyebrow's setting is reset to the
     * default rather than nulled, because apply() stores the brow payload as the eyebrow setting
     * and not as a payload.
     */
    private static void clear(final LiveSettingCtrl settingCtrl, final BeautyMode mode) {
        settingCtrl.disable(mode);
        settingCtrl.setPayload(mode, null);
        settingCtrl.putMakeupColors(mode, null);
        if (mode == BeautyMode.EYE_BROW) {
            settingCtrl.setEyebrowSetting(LiveParameters.Eyebrow.Setting.defaultSetting);
        }
    }

    /**
     * Reshape modes receive only their intensity; other modes receive pattern, palette, colors and
     * payload. enable() comes last, after the mode's data is in place.
     */
    private static void apply(final LiveSettingCtrl settingCtrl, final BeautyMode mode, final Effect effect, final Object payload) {
        if (RESHAPE_MODES.contains(mode)) {
            settingCtrl.setReshapeIntensity(mode, effect.intensity);
        } else {
            settingCtrl.putPatternGuid(mode, effect.patternGuid);
            settingCtrl.putPaletteGuid(mode, effect.paletteGuid);
            settingCtrl.putMakeupColors(mode, effect.colors);
            if (mode == BeautyMode.EYE_BROW) {
                // For EYE_BROW, createPayload returns a LiveParameters.Eyebrow.Setting, so this
                // cast holds.
                settingCtrl.setEyebrowSetting((LiveParameters.Eyebrow.Setting) payload);
            } else {
                settingCtrl.setPayload(mode, payload);
            }
        }
        settingCtrl.enable(mode);
    }

    /** The first color's intensity, or the mode's default when there is none or it was not set. */
    private static int firstIntensity(final BeautyMode mode, final List<MakeupColor> colors) {
        // Any negative intensity counts as unset: no colors gives -1 and so the mode's default, a
        // first color of 0 gives 0, and a first color of -5 gives the default.
        final int intensity = MoreCollections.isEmpty(colors) ? -1 : colors.get(0).getIntensity();
        return intensity >= 0 ? intensity : LiveSettingCtrl.getDefaultIntensity(mode);
    }

    /** Null for effects that carry no payload. */
    private static Object createPayload(final BeautyMode mode, final Effect effect) {
        final PayloadCreatorParameters p = effect.parameters;
        switch (mode) {
            case EYE_BROW:
                // The eyebrow mode is always EYEBROW_ORIGINAL_MODE; brow numbers that were never
                // set reach the setting as -1000.
                return new LiveParameters.Eyebrow.Setting(VN_EyebrowMode.EYEBROW_ORIGINAL_MODE, firstIntensity(mode, effect.colors),
                        p.browPositionX, p.browPositionY, p.browThickness, p.browCurvature, p.browDefinition, 0,
                        p.browHeadLocation, p.browTailLocation, false, false);
            case SKIN_TONER:
                // Unset glow or smooth values arrive here as -1000.
                return new FoundationPayload(p.glowIntensity, p.smoothIntensity);
            case BLUSH:
                return new BlushPayload(p.blushTextureType, p.blushShimmerDensity, p.blushGlowIntensity, p.blushShimmerColor);
            case FACE_CONTOUR: {
                // The global intensity is the first color's intensity or the mode default, and
                // updateSerialNumber() is called on each newly built payload.
                final FaceContourPayload payload = new FaceContourPayload.Builder()
                        .highlightSetting(p.highlightSetting)
                        .contourSetting(p.contourSetting)
                        .globalIntensity(firstIntensity(mode, effect.colors))
                        .create();
                payload.updateSerialNumber();
                return payload;
            }
            case LIP_LINER:
                // The lip liner numbers that were never set go into the builder as -1000, with
                // type LIPLINER_THICK and an empty settings list.
                return LipLinerPayload.builder()
                        .type(p.lipLinerType)
                        .thickness(p.lipLinerThickness)
                        .smoothness(p.lipLinerSmoothness)
                        .widthEnlarge(p.lipLinerWidthEnlarge)
                        .upperEnlarge(p.lipLinerUpperEnlarge)
                        .lowerEnlarge(p.lipLinerLowerEnlarge)
                        .settings(p.lipLinerSettings)
                        .build();
            case HAIR_DYE:
                // With an empty colorIntensities list the colors come from the effect's
                // MakeupColor list; otherwise they come from colorIntensities and shineIntensities
                // alongside the palettes.
                return new HairDyePayload.Builder()
                        .setColors(p.colorIntensities.isEmpty()
                                ? HairDyePayload.setupPayloadColors(p.palettes, effect.colors)
                                : HairDyePayload.setupPayloadColors(p.palettes, p.colorIntensities, p.shineIntensities))
                        .setOmbreRange(p.ombreRange)
                        .setOmbreLineOffset(p.ombreLineOffset)
                        .setHairDyePatternType(p.hairDyePatternType)
                        .create();
            case EYE_SHADOW:
                // An empty color list gives an empty settings list. Otherwise both GUIDs must be
                // non-null, or a NullPointerException is thrown here, before any write;
                // paletteGuid is passed twice.
                return new EyeShadowPayload.Builder()
                        .settings(MoreCollections.isEmpty(effect.colors) ? Collections.<EyeShadowPayload.Setting>emptyList()
                                : Collections.singletonList(new EyeShadowPayload.Setting(Objects.requireNonNull(effect.patternGuid, "patternGuid == null"),
                                Objects.requireNonNull(effect.paletteGuid, "paletteGuid == null"), effect.paletteGuid, 0, 0, effect.colors)))
                        .create();
            case LIP_STICK:
                // Style and shimmer are fixed; only the intensity varies, taken from the first
                // color or the mode default.
                return new LipstickPayload(YMKPrimitiveData.LipstickStyle.NULL, 0, YMKPrimitiveData.LIPSTICK_DEFAULT_SHIMMER,
                        firstIntensity(mode, effect.colors));
            default:
                // Reshape modes and every mode without a case here carry no payload; for
                // non-reshape modes, apply() then stores null as the payload.
                return null;
        }
    }
}
