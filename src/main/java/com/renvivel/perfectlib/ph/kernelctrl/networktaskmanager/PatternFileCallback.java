package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager;

import java.io.File;
import java.util.Map;

/**
 * Tells a pattern's template where its separately fetched files are: the name of each in the
 * pattern's folder.
 */
public final class PatternFileCallback {
    /**
     * Keyed by the src text exactly as the pattern names it (see PatternFileTasks.createTasks).
     */
    private final Map<String, PatternFileTasks> tasks;

    public PatternFileCallback(Map<String, PatternFileTasks> tasks) {
        this.tasks = tasks;
    }

    /**
     * The local name of the file the pattern names src, or "" when it isn't fetched.
     */
    public String getFileName(String src) {
        final PatternFileTasks task = src != null ? tasks.get(src) : null;
        // Only the last path segment, matching where getDestinationPath puts the file:
        // "masks/a.png" gives "a.png".
        return task != null ? new File(task.src).getName() : "";
    }
}
