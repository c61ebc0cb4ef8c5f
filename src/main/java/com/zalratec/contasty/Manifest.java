/*
 * Exposes one permission name as a string constant under a nested class.
 */
package com.zalratec.contasty;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalratec.contasty.permission.C2D_MESSAGE";
    }
}
