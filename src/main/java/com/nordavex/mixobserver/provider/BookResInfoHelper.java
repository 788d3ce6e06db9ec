package com.nordavex.mixobserver.provider;

public class BookResInfoHelper {

    private static BookResInfoHelper sInstance;

    public static synchronized BookResInfoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BookResInfoHelper();
        }
        return sInstance;
    }

    public void saveBookResInfo(BookResInfo info) {
    }
}
