/*
 * Plain data holder; its public fields start null.
 */
package com.nordavex.mixobserver.entity;

/**
 * A book found on the device: its folder name, or its id and version.
 */
public class BookCover {
    public String name;
    public String bookId;
    public String version;
}
