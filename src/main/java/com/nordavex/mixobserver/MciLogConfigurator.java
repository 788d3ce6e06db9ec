/*
 * Collects log4j settings through the setters and applies them all in configure(): the root level,
 * levels for named loggers, and one file appender with a pattern layout. Until set, the root level
 * is DEBUG, the pattern is "%d %m%n" and every write is flushed at once. Setters change only the
 * held fields, so they must run before configure(); a later change takes effect only when
 * configure() runs again.
 */
package com.nordavex.mixobserver;

import android.util.Log;

import cn.mcitech.log4j.MciLogLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Sets log4j up to write the crash log file.
 */
public class MciLogConfigurator {

    private String mFileName;
    private MciLogLevel mRootLevel = MciLogLevel.DEBUG;
    /**
     * Logger name to level; setting the same name twice keeps the later level.
     */
    private final Map<String, MciLogLevel> mLevels = new HashMap<String, MciLogLevel>();
    private String mFilePattern = "%d %m%n";
    private boolean mImmediateFlush = true;

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setRootLevel(MciLogLevel level) {
        mRootLevel = level;
    }

    public void setLevel(String loggerName, MciLogLevel level) {
        mLevels.put(loggerName, level);
    }

    public void setFilePattern(String pattern) {
        mFilePattern = pattern;
    }

    public void setImmediateFlush(boolean immediateFlush) {
        mImmediateFlush = immediateFlush;
    }

    /**
     * Replaces the root logger's appenders with one writing to the file; the folders are made.
     */
    public void configure() {
        Logger root = Logger.getRootLogger();
        // Clearing first means a second configure() leaves one file appender rather than two.
        root.removeAllAppenders();
        // Level.toLevel maps by name and falls back to DEBUG for a name log4j does not know.
        root.setLevel(Level.toLevel(mRootLevel.name()));
        for (Map.Entry<String, MciLogLevel> level : mLevels.entrySet()) {
            Logger.getLogger(level.getKey()).setLevel(Level.toLevel(level.getValue().name()));
        }
        try {
            FileAppender appender = new FileAppender(new PatternLayout(mFilePattern), mFileName);
            appender.setImmediateFlush(mImmediateFlush);
            root.addAppender(appender);
        } catch (IOException e) {
            Log.e("MciLogConfigurator", "cannot open " + mFileName, e);
        }
    }
}
