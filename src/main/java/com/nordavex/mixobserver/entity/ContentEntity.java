/*
 * Plain data holder whose three lists start empty, not null; the reader indexes layouts by flowing
 * page and overlays by position.
 */
package com.nordavex.mixobserver.entity;

import java.util.ArrayList;

/**
 * One location of a book: its flowing pages, the overlays drawn above them and a catalog
 * thumbnail per page.
 */
public class ContentEntity {
    public ArrayList<LayoutEntity> layouts = new ArrayList<LayoutEntity>();
    public ArrayList<LayoutEntity> overlays = new ArrayList<LayoutEntity>();
    public ArrayList<CatalogEntity> catalogs = new ArrayList<CatalogEntity>();
}
