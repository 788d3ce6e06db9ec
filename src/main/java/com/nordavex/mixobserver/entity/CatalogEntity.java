/*
 * Plain data holder; resource starts null until set.
 */
package com.nordavex.mixobserver.entity;

/**
 * The thumbnail of a page, shown until the page is downloaded.
 */
public class CatalogEntity {
    public String resource;
}
