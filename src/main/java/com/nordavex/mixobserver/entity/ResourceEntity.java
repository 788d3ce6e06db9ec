/*
 * Plain data holder; objects prepend Constant.ROOT_PATH to src when they load the file.
 */
package com.nordavex.mixobserver.entity;

/**
 * A file shown on a page or by an object. For an object's resource, id names the state it is
 * shown in.
 */
public class ResourceEntity {
    public String id;
    public String type;
    public String src;
    public String x;
    public String y;
    public String width;
    public String height;
}
