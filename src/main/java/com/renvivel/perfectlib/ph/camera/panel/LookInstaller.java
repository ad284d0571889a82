package com.renvivel.perfectlib.ph.camera.panel;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.common.downloader.UnzipHelper;
import com.renvivel.common.io.IO;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.ContentIssueException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDbConstants;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.database.ymk.makeupitem.MakeupItemDao;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.ReferenceElementInfo;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Installs a downloaded look package (or the package of an element looks share): unzips it into
 * the look's folder (DownloadFolderHelper's, in "content"), stores its makeup_template.xml and
 * records it. A look needs each of its
 * reference elements installed (stored, or in the preloaded ids); it is recorded as an installed
 * look for the cache clean-up and as a referrer of its elements. An element is recorded as a
 * reference element.
 */
public final class LookInstaller {
    private static final String TAG = "LookInstaller";

    private final MakeupMetadata metadata;
    private final File zip;
    /**
     * Empty by default, so every reference element must be stored unless ids are set here.
     */
    private Set<String> preloadedIds = Collections.emptySet();

    private LookInstaller(MakeupMetadata metadata, File zip) {
        this.metadata = metadata;
        this.zip = zip;
    }

    public static LookInstaller create(MakeupMetadata metadata, File zip) {
        return new LookInstaller(metadata, zip);
    }

    /**
     * Ids counted as installed besides the stored reference elements.
     */
    public LookInstaller setPreloadedIds(Set<String> preloadedIds) {
        // Kept as given and must not be null, because run calls contains on it for each reference
        // element.
        this.preloadedIds = preloadedIds;
        return this;
    }

    /**
     * The installation, run when its Single is subscribed.
     */
    public Installation install() {
        return new Installation();
    }

    public final class Installation {
        /**
         * Gives the look's folder once installed; fails, leaving no folder, when the package is
         * not a valid look.
         */
        public Single<File> toSingle() {
            // fromCallable runs the whole installation again on each subscription, unzipping anew
            // and rewriting the records.
            return Single.fromCallable(LookInstaller.this::run);
        }
    }

    /**
     * The comparison ignores case; any other type, null included, is installed as an element
     * package rather than a look.
     */
    static boolean isLook(MakeupMetadata metadata) {
        return LookDbConstants.LookCategory.MAKEUP.value.equalsIgnoreCase(metadata.getType())
                || LookDbConstants.LookCategory.NAIL.value.equalsIgnoreCase(metadata.getType());
    }

    private File run() throws Exception {
        final String guid = metadata.getGuid();
        // The look's folder may hold the package itself, so the content goes to a folder of its own in it.
        final File folder = new File(DownloadFolderHelper.getFilesFolderPath(metadata));
        final File content = new File(folder, "content");
        try {
            // Every missing id is collected so the exception names them all, not only the first.
            final List<String> missing = new ArrayList<>();
            for (MakeupMetadata.ReferenceElement element : metadata.getReferenceElements()) {
                // Preloaded ids are checked first so they skip the database read; a null row
                // counts as not stored.
                if (!preloadedIds.contains(element.guid) && MakeupItemDao.query(YMKDatabase.getReadableDatabase(), element.guid) == null) {
                    missing.add(element.guid);
                }
            }
            // This is thrown before unzipping, yet the catch below still deletes any content an
            // earlier install left.
            if (!missing.isEmpty()) {
                throw new ContentIssueException("Look " + guid + " lacks reference elements " + missing);
            }
            // Clears a previous install so its stale files do not mix with the new package.
            FileUtils.deleteRecursive(content);
            UnzipHelper.unzip(zip, content);
            // A parse failure lands in the catch, which removes the freshly unzipped content.
            final MakeupTemplateParser.ParsedTemplate template = MakeupTemplateParser.parseTemplate(
                    IO.makeDirPrefix(content.getAbsolutePath()), "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD);
            final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
            // The template, the referrer lists and the usage record commit together or roll back
            // together.
            DatabaseTransactions.runInTransaction(db, () -> {
                MakeupTemplateParser.saveTemplate(template);
                // An element keeps its existing referrers; one seen for the first time starts with
                // none.
                if (!isLook(metadata)) {
                    final ReferenceElementInfo stored = MakeupItemDao.query(db, guid);
                    MakeupItemDao.update(db, stored != null ? stored : new ReferenceElementInfo(guid, Collections.<String>emptyList()));
                    return;
                }
                for (MakeupMetadata.ReferenceElement element : metadata.getReferenceElements()) {
                    final ReferenceElementInfo stored = MakeupItemDao.query(db, element.guid);
                    // LinkedHashSet keeps order and drops repeats: referrers [A, B] plus B stay
                    // [A, B], plus C become [A, B, C].
                    final Set<String> referrers = new LinkedHashSet<>(stored != null ? stored.getReferencedIds() : Collections.<String>emptyList());
                    referrers.add(guid);
                    MakeupItemDao.update(db, new ReferenceElementInfo(element.guid, new ArrayList<>(referrers)));
                }
                // The size is that of the content folder only, while the path recorded is the
                // whole look folder.
                IdUsageDao.insert(db, new IdUsageDao.IdUsageRecord(guid,
                        LookDbConstants.LookCategory.NAIL.value.equalsIgnoreCase(metadata.getType())
                                ? IdUsageDao.IdUsageType.NAIL_LOOK : IdUsageDao.IdUsageType.MAKEUP_LOOK,
                        System.currentTimeMillis(), folder.getAbsolutePath(), FileUtils.getDirSize(content)));
            });
            Log.d(TAG, "[install] installed " + metadata);
            return folder;
        } catch (Exception e) {
            // Any failure, including a rolled-back transaction, removes the content; the look
            // folder itself is kept.
            FileUtils.deleteRecursive(content);
            throw e;
        }
    }
}
