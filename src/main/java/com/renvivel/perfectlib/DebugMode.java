/*
 * Immutable logging configuration: a Builder collects logcat and file-logger switches, levels and
 * folder, and build copies them into a DebugMode whose package-private fields other code in the
 * package reads. Builder setters return the builder for chaining, and each build call takes an
 * independent snapshot, so later builder changes do not affect DebugMode objects already built.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

import java.io.File;

/**
 * Debug mode setting.
 *
 */
@Keep
@KeepPublicClassMembers
public final class DebugMode
{
    final boolean logcatEnabled;
    final int logcatLevel;
    final boolean fileLoggerEnabled;
    final File fileLoggerFolder;
    final int fileLoggerLevel;

    DebugMode(final Builder builder)
    {
        logcatEnabled = builder.logcatEnabled;
        logcatLevel = builder.logcatLevel;
        fileLoggerEnabled = builder.fileLoggerEnabled;
        fileLoggerFolder = builder.fileLoggerFolder;
        fileLoggerLevel = builder.fileLoggerLevel;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper("DebugMode")
                .add("isLogcatEnabled", logcatEnabled)
                .add("logcatLevel", logcatLevel)
                .add("isFileLoggerEnabled", fileLoggerEnabled)
                .add("fileLoggerFolder", fileLoggerFolder)
                .add("fileLoggerLevel", fileLoggerLevel)
                .toString();
    }

    /**
     * Creates a new builder for {@link DebugMode}.
     *
     * @return a new builder.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * A builder for {@link DebugMode}.
     *
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder
    {
        /**
         * Defaults are false, 0 and null until a setter runs, so build with no setters yields both
         * loggers disabled.
         */
        boolean logcatEnabled;
        int logcatLevel;
        boolean fileLoggerEnabled;
        File fileLoggerFolder;
        int fileLoggerLevel;

        public Builder enableLogcat(final int level)
        {
            logcatEnabled = true;
            logcatLevel = level;
            return this;
        }

        /**
         * Only clears the flag; the previous logcatLevel stays stored and still shows in toString.
         */
        public Builder disableLogcat()
        {
            logcatEnabled = false;
            return this;
        }

        public Builder enableFileLogger(final File logFolder, final int level)
        {
            // A null folder is rejected before any field changes, so a failed call leaves the
            // builder as it was.
            Objects.requireNonNull(logFolder, "logFolder can't be null");
            fileLoggerEnabled = true;
            fileLoggerFolder = logFolder;
            fileLoggerLevel = level;
            return this;
        }

        /**
         * Clears only the flag, keeping the earlier folder and level.
         */
        public Builder disabledFileLogger()
        {
            fileLoggerEnabled = false;
            return this;
        }

        public DebugMode build()
        {
            return new DebugMode(this);
        }
    }
}
