/*
 * Stand-in for the api settings of the maker's M2AppInsight SDK (not served by any registry):
 * the debug switch and the api root, kept for the life of the process. Nothing calls the root: the
 * stand-in talks to no server.
 */
package com.pelmelix.m2appinsight.sdk.config;

public class ApiConfig {

    public static boolean debugEnabled = false;

    private static String root;

    public static void setRoot(String apiRoot) {
        root = apiRoot;
    }

    public static String getRoot() {
        return root;
    }
}
