/*
 * Stand-in for the maker's log library, which no registry serves: the levels its callers use,
 * named as log4j's.
 */
package cn.mcitech.log4j;

public enum MciLogLevel {
    DEBUG, ERROR
}
