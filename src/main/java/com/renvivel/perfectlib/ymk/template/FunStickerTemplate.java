/*
 * Loads a sticker template from a JSON file with Gson and prepares it for use. parseTemplate reads
 * the file and upgrades version 1 and 2 layouts to version 3. It drops null list entries and links
 * face distortions to multiface stickers by sticker file name. It then expands the multiface list
 * into one entry per face slot up to a capacity, and builds a per-slot distortion list alongside
 * it. The supported features then either force some stickers to always-on triggers or clear every
 * distortion. String enum fields are parsed lazily through parseEnum and cached in transient
 * fields, and isValid checks the prepared data once and caches the answer.
 */
package com.renvivel.perfectlib.ymk.template;

import android.graphics.PointF;
import android.text.TextUtils;

import com.renvivel.annotation.proguard.KeepPublicClassMemberNames;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.common.io.IO;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.thirdparty.com.google.common.base.Function;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.base.Predicate;
import com.renvivel.thirdparty.com.google.common.base.Predicates;
import com.renvivel.thirdparty.com.google.common.collect.Collections2;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Template data.
 *
 */
@Gsonlizable
public final class FunStickerTemplate {

    /**
     * Sentinel instance: isSupportedVersion always accepts it, while isValid always rejects it.
     */
    public static final FunStickerTemplate NULL = new FunStickerTemplate();
    private static final String TAG = "FunStickerTemplate";

    public enum SupportedFeature {
        FACE_DISTORTION, EYE_BLINKING, MOUTH
    }

    @KeepPublicClassMemberNames
    public enum ActionHint {
        NONE, MOUTH_OPEN, MULTIFACE, MULTIFACE3, BLINK
    }

    /**
     * Holds the file_name read from JSON; stickers and distortions share it, and matchDistortions
     * pairs them by comparing against it.
     */
    @Gsonlizable
    private static class BaseElement
    {
        String file_name;

        public String getFilePath(String rootFolder)
        {
            // Plain concatenation with no separator inserted, so rootFolder must already end with
            // one for the path to be correct.
            return rootFolder + file_name;
        }

        public String getFileName()
        {
            return file_name;
        }
    }

    @Gsonlizable
    public static class BaseSticker extends BaseElement {

        @KeepPublicClassMemberNames
        public enum TriggerEvent {
            ALWAYS_ON,
            MOUTH_OPENED_STATE_REPEAT,
            MOUTH_OPENING_EVENT_ONCE,
            MOUTH_CLOSED_STATE_REPEAT,
            MOUTH_CLOSING_EVENT_ONCE,
            EYE_BLINKING_EVENT_ONCE,
        }

        /**
         * Raw name from JSON, matched case-insensitively against TriggerEvent; a missing or
         * unknown name falls back to ALWAYS_ON.
         */
        String trigger_event;
        /**
         * Set by assignDistortion during parsing and cleared by resetDistortions; being transient,
         * Gson neither reads nor writes it.
         */
        transient FaceDistortion faceDistortion;

        /**
         * -1 means not parsed yet; any ordinal is 0 or more, so the first getTriggerEvent call
         * fills it.
         */
        private transient int cachedTriggerEvent = -1;

        /**
         * Returns a TriggerEvent ordinal rather than the enum, so callers compare against
         * TriggerEvent values' ordinal().
         */
        public final int getTriggerEvent() {
            int i = cachedTriggerEvent;
            if (i < 0)
                cachedTriggerEvent = i = parseEnum(trigger_event, TriggerEvent.ALWAYS_ON).ordinal();
            return i;
        }

        public final boolean isTriggerEventDisplayOnce() {
            final int triggerEvent = getTriggerEvent();
            return triggerEvent == TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal()
                || triggerEvent == TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal()
                || triggerEvent == TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal();
        }

        /**
         * Overwrites only the cache, so later getTriggerEvent calls return ALWAYS_ON whatever
         * trigger_event says; the trigger_event string itself is left as read.
         */
        void forceAlwaysOn()
        {
            cachedTriggerEvent = TriggerEvent.ALWAYS_ON.ordinal();
        }

        /**
         * Get the {@link FaceDistortion} assigned to this sticker, or null if none.
         */
        public FaceDistortion getFaceDistortion()
        {
            return faceDistortion;
        }
    }

    @Gsonlizable
    public static final class SceneSticker extends BaseSticker {

        @KeepPublicClassMemberNames
        private enum AlignMode {
            ALIGN_STRETCH, ALIGN_TOP, ALIGN_BOTTOM, ALIGN_CENTER
        }

        /**
         * Parsed lazily into cachedAlignMode; a missing or unknown name means ALIGN_STRETCH.
         */
        String align_mode;

        private transient int cachedAlignMode = -1;
        int capInsetTop;
        int capInsetBottom;
        int capInsetLeft;
        int capInsetRight;

        /**
         * Returns an AlignMode ordinal, because the enum is private and callers can only work with
         * the int; it is cached the same way as getTriggerEvent.
         */
        public final int getAlignMode() {
            int i = cachedAlignMode;
            if (i < 0)
                cachedAlignMode = i = parseEnum(align_mode, AlignMode.ALIGN_STRETCH).ordinal();
            return i;
        }

        public final int getCapInsetTop()
        {
            return capInsetTop;
        }

        public final int getCapInsetBottom()
        {
            return capInsetBottom;
        }
    }

    @Gsonlizable
    public static final class FaceSticker extends BaseSticker {
        /**
         * Validation requires it to be non-null for every face sticker in the assigned slots.
         */
        PointF model_offset;
        float model_scale_ratio, model_depth_ratio;
        /**
         * normalizeFaceStickers replaces null with an empty list and drops null points.
         */
        List<PointF> image_anchor_point;

        public PointF getModelOffest()
        {
            return model_offset;
        }

        public float getModelScaleRatio()
        {
            return model_scale_ratio;
        }

        public float getModelDepthRatio()
        {
            return model_depth_ratio;
        }

        public List<PointF> getImageAnchorPoint()
        {
            return image_anchor_point;
        }
    }

    @Gsonlizable
    public static final class MultiFaceSticker {
        /**
         * Number of face slots this entry fills in assignMultifaceStickers; 0 means all remaining
         * slots, and validation rejects negatives among assigned entries.
         */
        int face_count;
        String look_guid;
        List<FaceSticker> face_sticker;

        public List<FaceSticker> getFaceStickers() {
            return face_sticker == null ? Collections.<FaceSticker>emptyList() : face_sticker;
        }
    }

    @Gsonlizable
    public static final class FaceDistortion extends BaseElement {
        /**
         * Shared placeholder for slots with no distortion; its file_name and
         * reference_sticker_name stay null.
         */
        public static final FaceDistortion NULL = new FaceDistortion();
        /**
         * Compared with sticker file_name values in matchDistortions to attach this distortion to
         * a multiface entry.
         */
        String reference_sticker_name;
        /**
         * Set only by matchDistortions, on the first distortion left unmatched.
         */
        transient boolean global;

        public boolean isGlobal()
        {
            return global;
        }
    }

    @Gsonlizable
    public static final class ExtraEvent {

        @KeepPublicClassMemberNames
        public enum Trigger {
            NONE, BY_MOUTH_OPEN, BY_EYE_BLINK
        }

        @KeepPublicClassMemberNames
        public enum React {
            NONE, RESET_LOOK, SHIFT_LOOK
        }

        /**
         * Raw names parsed lazily into cachedTrigger and cachedReact; a null cache means not
         * parsed yet.
         */
        String trigger;
        String react;

        transient Trigger cachedTrigger;
        transient React cachedReact;

        public int getTriggerEvent() {
            return resolveTrigger().ordinal();
        }

        private Trigger resolveTrigger() {
            Trigger t = cachedTrigger;
            if (t == null)
                cachedTrigger = t = parseEnum(trigger, Trigger.NONE);
            return t;
        }

        public int getReactEvent() {
            return resolveReact().ordinal();
        }

        private React resolveReact() {
            React r = cachedReact;
            if (r == null)
                cachedReact = r = parseEnum(react, React.NONE);
            return r;
        }

        /**
         * An event with either part NONE, including an unknown name, is disabled and dropped by
         * normalizeExtraEvents.
         */
        boolean isEnabled() {
            return resolveTrigger() != Trigger.NONE && resolveReact() != React.NONE;
        }
    }

    /**
     * Highest version isVersionInRange accepts; the upgrades stop at 3, so versions 3 to 5 pass
     * through unchanged.
     */
    private static final int SUPPORTED_VERSION = 5;
    private String guid;
    private int version;
    private String thumbnail;

    /**
     * Read only by upgradeFromV1, which moves it into a one-entry multi_face_sticker list.
     */
    @Deprecated
    private List<FaceSticker> face_sticker; // Only single face sticker is supported.

    @Deprecated
    private String look_guid;

    private List<SceneSticker> scene_sticker;

    /**
     * Raw multiface entries from JSON; multifaceStickers holds the per-slot expansion built from
     * them.
     */
    private List<MultiFaceSticker> multi_face_sticker;
    /**
     * One entry per face slot after assignMultifaceStickers, so an entry with face_count 2 appears
     * twice; index i pairs with index i of faceDistortions.
     */
    private final transient List<MultiFaceSticker> multifaceStickers = new ArrayList<MultiFaceSticker>();
    /**
     * Per-slot distortions filled by fillMultifaceDistortions or replaced by resetDistortions;
     * FaceDistortion.NULL marks a slot without one.
     */
    private final transient List<FaceDistortion> faceDistortions = new ArrayList<FaceDistortion>();

    public List<FaceDistortion> getFaceDistortions()
    {
        return faceDistortions;
    }

    private List<FaceDistortion> face_distortion;
    private List<String> categories;

    private List<ExtraEvent> extra_event;

    private transient String rootFolder, assetFolder;

    /**
     * Names parsed by getActionHints; upgradeFromV2 derives action_hint_image from them.
     */
    private List<String> action_hint;
    private transient List<ActionHint> actionHints;
    private List<String> action_hint_image;

    /**
     * Get action hints of template.
     */
    public final List<ActionHint> getActionHints() {
        // Stores the result so later calls return it directly, including the empty list stored for
        // a null action_hint.
        return actionHints = resolveEnumList(action_hint, actionHints, ActionHint.NONE);
    }

    /**
     * Returns at most two entries, because names that parse to the fallback are dropped before
     * limit(2). For example ["mouth_open", "bogus", "blink", "multiface"] keeps MOUTH_OPEN, drops
     * the NONE from "bogus", keeps BLINK, then stops. A non-null result argument is returned
     * unchanged as a cache hit.
     */
    static
    <T extends Enum<T>>
    List<T> resolveEnumList(List<String> nameList, List<T> result, final T fallback) {
        if (result != null) // is resolved already?
            return result;
        else if (nameList == null) // is nameList null?
            return Collections.emptyList();
        else // parse the names, dropping those that fall back to the default value
            return FluentIterable.from(nameList)
                .transform(new Function<String, T>()
                {
                    @Override
                    public T apply(String name)
                    {
                        return parseEnum(name, fallback);
                    }
                })
                .filter(new Predicate<T>()
                {
                    @Override
                    public boolean apply(T v)
                    {
                        return v != fallback;
                    }
                })
                .limit(2)
                .toList();
    }

    static
    <T extends Enum<T>>
    T parseEnum(String name, T fallback)
    {
        try
        {
            // Upper-casing with Locale.US keeps matching independent of the device locale, so
            // "blink" finds BLINK. A null name throws inside the try and also gets the fallback.
            return Enum.valueOf((Class<T>) fallback.getClass(), name.toUpperCase(Locale.US));
        }
        catch (Throwable ignore)
        { // maybe illegalName or unknown EnumName?
            Log.w(TAG, "The name doesn't exist in input enum!!! class=" + fallback.getClass() + ", name=" + name);
            return fallback;
        }
    }

    /** Whether the template's version is supported. */
    public boolean isSupportedVersion()
    {
        // The NULL sentinel counts as supported; checkVersion relies on this method.
        return this == NULL || isVersionInRange(version);
    }

    private static boolean isVersionInRange(int version)
    {
        // Accepts 1 through 5; 0 and negative values fail.
        return 0 < version && version <= SUPPORTED_VERSION;
    }

    @Override
    public String toString()
    {
        return GsonHelper.GSON.toJson(this);
    }

    /**
     * Order matters: a version 1 template becomes 2 in the first step and then 3 in the second.
     */
    private void upgradeTemplate()
    {
        upgradeFromV1();
        upgradeFromV2();
    }

    private void upgradeFromV1()
    {
        if (version != 1)
            return;

        version = 2;

        // Convert the single face template to a multi-face array with one entry.
        multi_face_sticker = new ArrayList<MultiFaceSticker>();
        // The old look_guid and face_sticker list move into one entry with face_count 1, so the
        // single face fills one slot.
        final MultiFaceSticker mfs = new MultiFaceSticker();
        mfs.face_count = 1;
        mfs.look_guid = look_guid;
        mfs.face_sticker = face_sticker;
        multi_face_sticker.add(mfs);
    }

    private void upgradeFromV2()
    {
        if (version != 2)
            return;

        version = 3;

        List<String> actionHintImages = null;

        // Passing null as the cached list forces a fresh parse, so at most two hints are remapped.
        final List<ActionHint> hints = resolveEnumList(action_hint, null, ActionHint.NONE);
        if (hints != null)
        {
            final List<String> reMappedHints = new ArrayList<String>();
            for (ActionHint hint : hints)
            {
                // Only MULTIFACE and MULTIFACE3 map to image names; every other hint is skipped.
                switch (hint)
                {
                    case MULTIFACE:
                        reMappedHints.add("multiface");
                        break;
                    case MULTIFACE3:
                        reMappedHints.add("multiface3");
                        break;
                    default:
                        break;
                }
            }

            // With no multiface hint, action_hint_image ends up null, replacing whatever the file
            // held.
            actionHintImages = reMappedHints.isEmpty() ? null : reMappedHints;
        }

        action_hint_image = actionHintImages;
    }

    /**
     * Must run before matchDistortions and assignMultifaceStickers, which iterate these lists
     * without null checks.
     */
    private void normalizeLists()
    {
        normalizeSceneStickers();
        normalizeFaceDistortions();
        normalizeMultifaceStickers();
    }

    private void normalizeSceneStickers()
    {
        // A null list becomes an immutable empty list; otherwise a new list without null entries
        // replaces it.
        if (scene_sticker == null)
            scene_sticker = Collections.emptyList();
        else
            scene_sticker = new ArrayList<SceneSticker>(Collections2.filter(scene_sticker, Predicates.notNull()));
    }

    private static void normalizeFaceStickers(Iterable<FaceSticker> stickers)
    {
        for (FaceSticker s : stickers)
        {
            if (s.image_anchor_point == null)
                s.image_anchor_point = Collections.emptyList();
            else
                s.image_anchor_point = new ArrayList<PointF>(Collections2.filter(s.image_anchor_point, Predicates.notNull()));
        }
    }

    private void normalizeFaceDistortions()
    {
        if (face_distortion == null)
            face_distortion = Collections.emptyList();
        else
            face_distortion = new ArrayList<FaceDistortion>(Collections2.filter(face_distortion, Predicates.notNull()));
    }

    private void normalizeMultifaceStickers()
    {
        if (multi_face_sticker == null)
            multi_face_sticker = Collections.emptyList();
        else
            multi_face_sticker = new ArrayList<MultiFaceSticker>(Collections2.filter(multi_face_sticker, Predicates.notNull()));

        // Each entry's face stickers get the same treatment, and then their anchor point lists do
        // too.
        for (MultiFaceSticker mfs : multi_face_sticker)
        {
            if (mfs.face_sticker == null)
                mfs.face_sticker = Collections.emptyList();
            else
                mfs.face_sticker = new ArrayList<FaceSticker>(Collections2.filter(mfs.face_sticker, Predicates.notNull()));

            normalizeFaceStickers(mfs.face_sticker);
        }
    }

    /**
     * Method for assigning distortions by [reference_sticker_name] against each one of the multiface stickers,
     * and marking the first unmatched distortion as the global one.
     */
    private FaceDistortion matchDistortions()
    {
        // Indices of multiface entries that already hold a distortion; each entry accepts at most
        // one.
        final Collection<Integer> matchedMultifaceStickerIndice = new HashSet<Integer>();
        // Working copy: matched distortions are removed, so the first one left over becomes the
        // global one.
        final List<FaceDistortion> remainingDistortions = new ArrayList<FaceDistortion>(face_distortion);

        for (Iterator<FaceDistortion> di = remainingDistortions.iterator(); di.hasNext();)
        {
            boolean matched = false;

            final FaceDistortion distortion = di.next();
            // No break after a match, so one distortion can attach to several multiface entries
            // that contain its reference sticker.
            for (int i = 0, size = multi_face_sticker.size(); i < size; ++i)
            {
                if (matchedMultifaceStickerIndice.contains(i))
                    continue;

                if (assignDistortion(distortion, multi_face_sticker.get(i).face_sticker))
                {
                    matchedMultifaceStickerIndice.add(i); // Mark this multiface as 'matched', avoid duplicated matching.
                    matched = true;
                }
            }

            if (matched)
                di.remove();
        }

        // Example: d1 references a sticker and d2 references none; d1 is removed after matching
        // and d2 becomes global. If every distortion matched, NULL is returned and nothing is
        // marked.
        FaceDistortion global = FaceDistortion.NULL;
        if (!remainingDistortions.isEmpty())
        {
            global = remainingDistortions.get(0);
            global.global = true;
        }
        return global;
    }

    /** Method for filling distortion for unassigned multiface as global setting. */
    private void fillMultifaceDistortions(FaceDistortion global, int size)
    {
        // Each slot takes the distortion of its first face sticker that has one, else global; then
        // NULL pads the list up to size. Example: capacity 3 with slots [A, A, B], where A's
        // sticker holds dA and B's none, gives [dA, dA, global]; with only two slots the third
        // entry is NULL.
        for (MultiFaceSticker multifaceSticker : multifaceStickers)
        {
            FaceDistortion distortion = global;
            for (FaceSticker sticker : multifaceSticker.face_sticker)
            {
                final FaceDistortion d = sticker.faceDistortion;
                if (d != null)
                {
                    distortion = d;
                    break;
                }
            }

            faceDistortions.add(distortion);
            --size;
        }

        while (size > 0)
        {
            faceDistortions.add(FaceDistortion.NULL);
            --size;
        }
    }

    private static boolean assignDistortion(FaceDistortion distortion, Iterable<? extends BaseSticker> stickers)
    {
        for (BaseSticker s : stickers)
        {
            // Objects.equals lets a null reference name match a sticker whose file_name is null.
            // Only the first matching sticker in the list receives the distortion.
            if (Objects.equals(distortion.reference_sticker_name, s.file_name))
            {
                s.faceDistortion = distortion;
                return true;
            }
        }

        return false;
    }

    /**
     * Expands multi_face_sticker in order into multifaceStickers, filling at most capacity slots.
     * Example: capacity 3 with A (face_count 2), B (0) and C (1) gives A and A, then B takes the
     * last slot and C adds nothing before the break. A negative face_count adds nothing.
     */
    private void assignMultifaceStickers(int capacity)
    {
        // Pick multiface stickers by capacity.
        IN: for (MultiFaceSticker s : multi_face_sticker)
        {
            int fillCount = s.face_count;
            if (fillCount == 0) // being set to 0 means take all capacity
            {
                // Zeroing capacity makes the next entry with a positive face_count add nothing and
                // leave the loop.
                fillCount = capacity;
                capacity = 0;
                while (fillCount > 0)
                {
                    multifaceStickers.add(s);
                    --fillCount;
                }
            }
            else
            {
                while (fillCount > 0 && capacity > 0)
                {
                    --capacity;
                    multifaceStickers.add(s);
                    --fillCount;
                }

                if (capacity <= 0)
                    break IN;
            }
        }
    }

    /**
     * Keeps only non-null events whose trigger and react both parse to something other than NONE.
     */
    private void normalizeExtraEvents() {
        if (extra_event == null)
            extra_event = Collections.emptyList();
        else
            extra_event = new ArrayList<ExtraEvent>(Collections2.filter(extra_event, Predicates.and(Predicates.notNull(),
                new Predicate<ExtraEvent>() {
                    @Override
                    public boolean apply(ExtraEvent input) {
                        return input.isEnabled();
                    }
                })));
    }

    /**
     * Cache for isValid; isValidated makes validation run once per instance, and a false result is
     * cached too.
     */
    private boolean isValid, isValidated;

    public boolean isValid()
    {
        if (isValidated)
            return isValid;

        isValid = this != NULL && validateContent();
        isValidated = true;
        return isValid;
    }

    // Make sure the template object meets the requirement
    private boolean validateContent()
    {
        // Each check throws on failure; the exception is logged and turned into false.
        try
        {
            checkGuid();
            checkVersion();
            checkFileNames(scene_sticker);
            checkMultifaceStickers();
        }
        catch (Throwable t)
        {
            Log.w(TAG, "Template validate failed.", t);
            return false;
        }
        return true;
    }

    private void checkGuid()
    {
        if (TextUtils.isEmpty(guid))
            throw new NullPointerException("GUID is empty or null string.");
    }

    private void checkVersion()
    {
        // On failure Preconditions throws IllegalStateException with the two versions filled into
        // the %d placeholders.
        Preconditions.checkState(isSupportedVersion(), "Unsupported version!!! version=%d, SUPPORTED_VERSION=%d", version, SUPPORTED_VERSION);
    }

    private static void checkFileNames(Iterable<? extends BaseElement> data)
    {
        for (BaseElement e : data)
            if (TextUtils.isEmpty(e.file_name))
                throw new NullPointerException("file_name is empty or null string.");
    }

    private static void checkModelOffsets(Iterable<FaceSticker> data)
    {
        for (FaceSticker fs : data)
            Objects.requireNonNull(fs.model_offset, "model_offset == null");
    }

    /**
     * Checks the per-slot list from assignMultifaceStickers, so multi_face_sticker entries left
     * out by capacity are not checked.
     */
    private void checkMultifaceStickers()
    {
        for (MultiFaceSticker mfs : multifaceStickers)
        {
            if (mfs.face_count < 0)
                throw new IllegalArgumentException("face_count < 0");
            checkFileNames(mfs.face_sticker);
            checkModelOffsets(mfs.face_sticker);
        }
    }

    public List<MultiFaceSticker> getMultifaceStickers()
    {
        return multifaceStickers;
    }

    public String getGuid()
    {
        return guid;
    }

    public int getVersion()
    {
        return version;
    }

    private void setRootFolder(String folder)
    {
        rootFolder = IO.makeDirPrefix(folder);
    }

    public String getRootFolder()
    {
        return rootFolder;
    }

    private void setAssetFolder(String assetFolder)
    {
        this.assetFolder = IO.makeDirPrefix(assetFolder);
    }

    /**
     * Reads the template file in the given folder and prepares its content.
     */
    public static FunStickerTemplate parseTemplate(String folder,
                                                   String filename,
                                                   int capacity,
                                                   Iterable<SupportedFeature> supportedFeatures)
    {
        try
        {
            // Reads folder/filename; the folder itself becomes both root and asset folder.
            FunStickerTemplate tpl = GsonHelper.load(new FileInputStream(new File(folder, filename)), FunStickerTemplate.class);
            Objects.requireNonNull(tpl, "parsed template is null!!! folder=" + folder);
            Log.d(TAG, "parseTemplate folder=" + folder);
            tpl.setRootFolder(folder);
            tpl.setAssetFolder(folder);
            tpl.upgradeTemplate();
            tpl.normalizeLists();
            // The order is required: the lists must be non-null before matching, and the slots
            // must exist before fillMultifaceDistortions reads them.
            final FaceDistortion global = tpl.matchDistortions(); // Also marks global distortion.
            tpl.assignMultifaceStickers(capacity);
            tpl.fillMultifaceDistortions(global, capacity);
            tpl.normalizeExtraEvents();

            // Stickers triggered by these events are switched to always on.
            final Collection<Integer> supportedTriggerEvents = Lists.newArrayList();
            // FACE_DISTORTION discards the distortions just computed, leaving every slot NULL;
            // EYE_BLINKING and MOUTH add trigger ordinals that are switched to ALWAYS_ON below.
            for (final SupportedFeature f : supportedFeatures)
            {
                switch (f)
                {
                    case EYE_BLINKING:
                        supportedTriggerEvents.add(BaseSticker.TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal());
                        break;
                    case MOUTH:
                        supportedTriggerEvents.add(BaseSticker.TriggerEvent.MOUTH_CLOSED_STATE_REPEAT.ordinal());
                        supportedTriggerEvents.add(BaseSticker.TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal());
                        supportedTriggerEvents.add(BaseSticker.TriggerEvent.MOUTH_OPENED_STATE_REPEAT.ordinal());
                        supportedTriggerEvents.add(BaseSticker.TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal());
                        break;
                    case FACE_DISTORTION:
                        tpl.resetDistortions(capacity);
                        break;
                }
            }
            if (!MoreCollections.isEmpty(supportedTriggerEvents))
                tpl.applyTriggerEvents(supportedTriggerEvents);
            return tpl;
        }
        catch (Throwable t)
        {
            Log.e(TAG, "parseTemplate folder=" + folder, t);
            // Any failure, including a missing file or bad JSON, is logged and rethrown unchecked,
            // so this method either returns a prepared template or throws.
            throw Unchecked.of(t);
        }
    }

    private void resetDistortions(int capacity)
    {
        // Rebuilds the list as capacity NULL entries and detaches distortions from the face
        // stickers in the assigned slots.
        faceDistortions.clear();
        while (capacity > 0)
        {
            faceDistortions.add(FaceDistortion.NULL);
            --capacity;
        }

        if (!MoreCollections.isEmpty(multifaceStickers))
            for (MultiFaceSticker s : multifaceStickers)
                for (FaceSticker fs : s.getFaceStickers())
                    fs.faceDistortion = null;
    }

    private void applyTriggerEvents(Collection<Integer> supportedTriggerEvents)
    {
        // Scene stickers come from scene_sticker, but face stickers only from the assigned slots.
        if (!MoreCollections.isEmpty(scene_sticker))
            for (SceneSticker s : scene_sticker)
                if (supportedTriggerEvents.contains(s.getTriggerEvent()))
                    s.forceAlwaysOn();

        if (!MoreCollections.isEmpty(multifaceStickers))
            for (MultiFaceSticker s : multifaceStickers)
                for (FaceSticker fs : s.getFaceStickers())
                    if (supportedTriggerEvents.contains(fs.getTriggerEvent()))
                        fs.forceAlwaysOn();
    }

    public List<SceneSticker> getSceneStickers()
    {
        return scene_sticker == null ? Collections.<SceneSticker>emptyList() : scene_sticker;
    }

    public List<ExtraEvent> getExtraEvents()
    {
        return extra_event == null ? Collections.<ExtraEvent>emptyList() : extra_event;
    }
}
