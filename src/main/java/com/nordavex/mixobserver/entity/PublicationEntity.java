/*
 * Plain data holder for a parsed book; the reader indexes contents by location, and the list
 * starts empty.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/**
 * A book, as read from its mix.xml.
 */
public class PublicationEntity {
    public String book_id;
    public String orientation;
    public int width;
    public int height;
    /** True when the pages are downloaded on demand. */
    public boolean isPageDown;
    public ArrayList<ContentEntity> contents = new ArrayList<ContentEntity>();
}
