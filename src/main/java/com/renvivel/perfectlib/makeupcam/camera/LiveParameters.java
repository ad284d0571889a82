/*
 * Defines a single-method contract, update(), for objects that refresh a snapshot of live effect
 * parameters from a LiveSettingCtrl, and gives two implementations. Reshape copies an enabled flag
 * and an intensity into plain fields for every face, eye, lip and nose reshaping mode it knows,
 * forcing each intensity to 0 when its mode is off. Eyebrow replaces its whole immutable Setting
 * at once: it takes the controller's stored eyebrow setting when the eyebrow mode is on and a
 * shared default otherwise. Both read the controller only inside update(), so their fields keep
 * their previous values until the next call.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.annotation.proguard.KeepClassMembers;
import com.renvivel.perfectlib.jniproxy.VN_EyebrowMode;
import com.renvivel.perfectlib.ymk.model.BeautyMode;

@FunctionalInterface
public interface LiveParameters {

    /**
     * Refreshes this object's state from its controller; nothing else writes that state, so it is
     * only as current as the latest call.
     */
    void update();

    @KeepClassMembers
    final class Reshape implements LiveParameters {
        /**
         * Fixed at construction with no null check, so a null controller fails with
         * NullPointerException on the first update().
         */
        final LiveSettingCtrl liveSettingCtrl;

        /**
         * True when any of FACE_RESHAPE, FACE_RESHAPE_LEFT or FACE_RESHAPE_RIGHT is enabled; the
         * three intensity fields below still track each of those modes on its own.
         */
        boolean is_face_reshape_enabled;

        boolean is_chin_reshape_enabled;

        boolean is_cheekbones_enabled;
        boolean is_chin_length_enabled;
        boolean is_jaw_enabled;
        boolean is_face_width_enabled;

        /**
         * Example: with only FACE_RESHAPE_LEFT enabled and a stored intensity of 30, update()
         * leaves is_face_reshape_enabled true, face_reshape_left_intensity 30, and the other two
         * intensities 0.
         */
        int face_reshape_intensity;
        int face_reshape_left_intensity;
        int face_reshape_right_intensity;

        int chin_reshape_intensity;
        int chin_reshape_left_intensity;
        int chin_reshape_right_intensity;

        int cheekbones_intensity;
        int chin_length_intensity;
        int jaw_intensity;
        int face_width_intensity;

        boolean is_mshaped_lip_enabled;
        boolean is_mouth_height_enabled;
        boolean is_mouth_size_enabled;
        boolean is_mouth_width_enabled;

        int mshaped_lip_intensity;
        int mouth_height_intensity;
        int mouth_height_upper_intensity;
        int mouth_height_lower_intensity;
        int mouth_size_intensity;
        int mouth_width_intensity;

        boolean is_nose_bridge_width_enabled;
        boolean is_nose_length_enabled;
        boolean is_nose_size_enabled;
        boolean is_nose_tip_enabled;
        boolean is_nose_tip_width_enabled;
        boolean is_nose_wing_enabled;

        int nose_bridge_width_intensity;
        int nose_length_intensity;
        int nose_size_intensity;
        int nose_tip_intensity;
        int nose_tip_width_intensity;
        int nose_wing_intensity;

        boolean is_enlarge_eye_enabled;

        boolean is_eye_distance_enabled;
        boolean is_eye_height_enabled;
        boolean is_eye_slant_enabled;
        boolean is_eye_width_enabled;

        int enlarge_eye_intensity;
        int enlarge_eye_left_intensity;
        int enlarge_eye_right_intensity;

        int eye_distance_intensity;
        int eye_height_intensity;
        int eye_slant_intensity;
        int eye_width_intensity;


        public Reshape(LiveSettingCtrl liveSettingCtrl) {
            this.liveSettingCtrl = liveSettingCtrl;
        }

        @Override
        public void update() {
            // The four helpers only read the controller and write disjoint fields, so their order
            // does not change the result; each isEnabled call takes the controller's lock on its
            // own, so a mode toggled while this runs can be seen by one group and not by another.
            updateFace();
            updateEye();
            updateLip();
            updateNose();
        }

        private void updateFace() {
            final boolean is_face_reshape = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_RESHAPE);
            final boolean is_face_reshape_left = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_RESHAPE_LEFT);
            final boolean is_face_reshape_right = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_RESHAPE_RIGHT);
            // The group flag is the OR of the three modes, so a one-sided adjustment alone still
            // turns the group on.
            is_face_reshape_enabled = is_face_reshape || is_face_reshape_left || is_face_reshape_right;
            // Intensity is fetched only for an enabled mode; an enabled mode whose intensity was
            // never set shows up here as the controller's -1000 fallback, not 0.
            face_reshape_intensity = is_face_reshape ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_RESHAPE) : 0;
            face_reshape_left_intensity = is_face_reshape_left ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_RESHAPE_LEFT) : 0;
            face_reshape_right_intensity = is_face_reshape_right ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_RESHAPE_RIGHT) : 0;

            // Single-mode features follow one pattern: the flag comes from isEnabled, and the
            // intensity from getReshapeIntensity, or 0 when the mode is off.
            is_cheekbones_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_CHEEKBONE);
            cheekbones_intensity = is_cheekbones_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_CHEEKBONE) : 0;

            is_chin_length_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.CHIN_LENGTH);
            chin_length_intensity = is_chin_length_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.CHIN_LENGTH) : 0;

            // Same three-way grouping as the face reshape block, built from CHIN_RESHAPE and its
            // left and right modes.
            final boolean is_chin_reshape = this.liveSettingCtrl.isEnabled(BeautyMode.CHIN_RESHAPE);
            final boolean is_chin_reshape_left = this.liveSettingCtrl.isEnabled(BeautyMode.CHIN_RESHAPE_LEFT);
            final boolean is_chin_reshape_right = this.liveSettingCtrl.isEnabled(BeautyMode.CHIN_RESHAPE_RIGHT);
            is_chin_reshape_enabled = is_chin_reshape || is_chin_reshape_left || is_chin_reshape_right;
            chin_reshape_intensity = is_chin_reshape ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.CHIN_RESHAPE) : 0;
            chin_reshape_left_intensity = is_chin_reshape_left ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.CHIN_RESHAPE_LEFT) : 0;
            chin_reshape_right_intensity = is_chin_reshape_right ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.CHIN_RESHAPE_RIGHT) : 0;

            is_face_width_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_WIDTH);
            face_width_intensity = is_face_width_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_WIDTH) : 0;

            is_jaw_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.FACE_JAW);
            jaw_intensity = is_jaw_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.FACE_JAW) : 0;
        }

        private void updateEye() {
            // Same three-way grouping, built from EYE_SIZE and its left and right modes.
            final boolean is_enlarge_eye = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_SIZE);
            final boolean is_enlarge_eye_left = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_SIZE_LEFT);
            final boolean is_enlarge_eye_right= this.liveSettingCtrl.isEnabled(BeautyMode.EYE_SIZE_RIGHT);
            is_enlarge_eye_enabled = is_enlarge_eye || is_enlarge_eye_left || is_enlarge_eye_right;
            enlarge_eye_intensity = is_enlarge_eye ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_SIZE) : 0;
            enlarge_eye_left_intensity = is_enlarge_eye_left ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_SIZE_LEFT) : 0;
            enlarge_eye_right_intensity = is_enlarge_eye_right ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_SIZE_RIGHT) : 0;

            is_eye_distance_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_DISTANCE);
            eye_distance_intensity = is_eye_distance_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_DISTANCE) : 0;

            is_eye_height_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_HEIGHT);
            eye_height_intensity = is_eye_height_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_HEIGHT) : 0;

            is_eye_slant_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_SLANT);
            eye_slant_intensity = is_eye_slant_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_SLANT) : 0;

            is_eye_width_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.EYE_WIDTH);
            eye_width_intensity = is_eye_width_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.EYE_WIDTH) : 0;
        }

        private void updateLip() {
            // LIP_HEIGHT and its upper and lower modes fold into is_mouth_height_enabled, each
            // keeping its own intensity.
            final boolean is_mouth_height = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_HEIGHT);
            final boolean is_mouth_height_upper = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_HEIGHT_UPPER);
            final boolean is_mouth_height_lower = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_HEIGHT_LOWER);
            is_mouth_height_enabled = is_mouth_height || is_mouth_height_upper || is_mouth_height_lower;
            mouth_height_intensity = is_mouth_height ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_HEIGHT) : 0;
            mouth_height_upper_intensity = is_mouth_height_upper ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_HEIGHT_UPPER) : 0;
            mouth_height_lower_intensity = is_mouth_height_lower ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_HEIGHT_LOWER) : 0;

            is_mouth_size_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_SIZE);
            mouth_size_intensity = is_mouth_size_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_SIZE) : 0;

            is_mouth_width_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_WIDTH);
            mouth_width_intensity = is_mouth_width_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_WIDTH) : 0;

            // LIP_PEAK feeds the mshaped_lip fields; here the pairing of mode to field is set by
            // this code, not by matching names.
            is_mshaped_lip_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.LIP_PEAK);
            mshaped_lip_intensity = is_mshaped_lip_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.LIP_PEAK) : 0;
        }

        private void updateNose() {
            is_nose_bridge_width_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_BRIDGE);
            nose_bridge_width_intensity = is_nose_bridge_width_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_BRIDGE) : 0;

            is_nose_length_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_LENGTH);
            nose_length_intensity = is_nose_length_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_LENGTH) : 0;

            is_nose_size_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_SIZE);
            nose_size_intensity = is_nose_size_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_SIZE) : 0;

            is_nose_tip_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_TIP);
            nose_tip_intensity = is_nose_tip_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_TIP) : 0;

            // NOSE_WIDTH is stored in the nose_tip_width fields.
            is_nose_tip_width_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_WIDTH);
            nose_tip_width_intensity = is_nose_tip_width_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_WIDTH) : 0;

            is_nose_wing_enabled = this.liveSettingCtrl.isEnabled(BeautyMode.NOSE_WING);
            nose_wing_intensity = is_nose_wing_enabled ? this.liveSettingCtrl.getReshapeIntensity(BeautyMode.NOSE_WING) : 0;
        }
    }

    /**
     * Keeps one reference to an immutable Setting and swaps it whole on each update, so a reader
     * of getSetting() gets one consistent set of fields rather than a mix of old and new values.
     */
    final class Eyebrow implements LiveParameters {
        final LiveSettingCtrl settingCtrl;
        /**
         * Starts at the default so getSetting() never returns null before the first update; the
         * controller refuses a null eyebrow setting, so the reference stays non-null afterwards as
         * well.
         */
        private Setting setting = Setting.defaultSetting;

        public Eyebrow(LiveSettingCtrl liveSettingCtrl) {
            this.settingCtrl = liveSettingCtrl;
        }

        @Override
        public void update() {
            // With EYE_BROW off, the controller's stored setting is ignored rather than cleared,
            // so turning the mode back on brings back whatever setting the controller still holds.
            if (settingCtrl.isEnabled(BeautyMode.EYE_BROW)) {
                setting = settingCtrl.getEyebrowSetting();
            } else {
                setting = Setting.defaultSetting;
            }
        }

        public Setting getSetting() {
            return setting;
        }

        /**
         * Immutable value: every field is final and set once by a package-private constructor, so
         * only code in this package can create one; mode and intensity are read through the public
         * fields, the others also through getters.
         */
        public static final class Setting {
            public final VN_EyebrowMode mode;
            public final int intensity;
            public final int positionX;
            public final int positionY;
            public final int thickness;
            public final int curvature;
            public final int definition;
            public final int oversizedRatio;
            public final int headLocation;
            public final int tailLocation;
            public final boolean isGoldenRatio;
            public final boolean isMatchOriginalThickness;

            /*package*/ static final Setting defaultSetting = new Setting(VN_EyebrowMode.EYEBROW_ORIGINAL_MODE, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false);

            /*package*/ Setting(VN_EyebrowMode mode, int intensity, int positionX, int positionY, int thickness,
                                int curvature, int definition, int oversizedRatio, int headLocation, int tailLocation,
                                boolean isGoldenRatio, boolean isMatchOriginalThickness) {
                // Arguments are stored exactly as given, with no range or null checks, so a null
                // mode passes through unchanged.
                this.mode = mode;
                this.intensity = intensity;
                this.positionX = positionX;
                this.positionY = positionY;
                this.thickness = thickness;
                this.curvature = curvature;
                this.definition = definition;
                this.oversizedRatio = oversizedRatio;
                this.headLocation = headLocation;
                this.tailLocation = tailLocation;
                this.isGoldenRatio = isGoldenRatio;
                this.isMatchOriginalThickness = isMatchOriginalThickness;
            }

            public int getPositionX() {
                return positionX;
            }

            public int getPositionY() {
                return positionY;
            }

            public int getThickness() {
                return thickness;
            }

            public int getCurvature() {
                return curvature;
            }

            public int getDefinition() {
                return definition;
            }

            public int getOversizedRatio() {
                return oversizedRatio;
            }

            public int getHeadLocation() {
                return headLocation;
            }

            public int getTailLocation() {
                return tailLocation;
            }

            public boolean isGoldenRatio() {
                return isGoldenRatio;
            }

            public boolean isMatchOriginalThickness() {
                return isMatchOriginalThickness;
            }
        }
    }
}
