/*
 * Holds the package-specific C2D_MESSAGE permission name as a constant.
 */
package com.dorvovex.moon.free;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dorvovex.moon.free.permission.C2D_MESSAGE";
    }
}
