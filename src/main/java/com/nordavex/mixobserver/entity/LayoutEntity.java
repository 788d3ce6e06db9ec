/*
 * Plain data holder for one page; geometry, colour and orientation stay strings as read.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/**
 * One page. url names the zip that holds the page's files when the book downloads its pages.
 */
public class LayoutEntity {
    public String id;
    public String url;
    public String width;
    public String height;
    /** Background image, relative to the book folder. */
    public String resource;
    public String bgColor;
    public String orientation;
    /**
     * Both lists start empty, not null.
     */
    public ArrayList<ResourceEntity> resources = new ArrayList<ResourceEntity>();
    public ArrayList<ObjectEntity> objects = new ArrayList<ObjectEntity>();
}
