/*
 * Plain data holder; geometry stays strings as read, and objects look up their own keys in params,
 * as MediaObject does for "channel".
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An interactive object of a page: its geometry in book units, its parameters and its files.
 */
public class ObjectEntity {
    public String id;
    public String type;
    public String x;
    public String y;
    public String width;
    public String height;
    public HashMap<String, String> params = new HashMap<String, String>();
    public ArrayList<ResourceEntity> resources = new ArrayList<ResourceEntity>();
}
