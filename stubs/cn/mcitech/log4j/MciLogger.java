/*
 * Stand-in for the maker's log library, which no registry serves: hands on to log4j 1.2.
 */
package cn.mcitech.log4j;

import org.apache.log4j.Logger;

public class MciLogger {

    private final Logger mLogger;

    private MciLogger(Logger logger) {
        mLogger = logger;
    }

    public static MciLogger getLogger(Class<?> clazz) {
        return new MciLogger(Logger.getLogger(clazz));
    }

    public void info(Object message, Throwable t) {
        mLogger.info(message, t);
    }
}
