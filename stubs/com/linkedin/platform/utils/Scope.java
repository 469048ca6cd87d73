/*
 * Stand-in for the LinkedIn SDK's permission scope (see LISessionManager): the permissions a
 * session asks for. Only the members the app calls.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");

    /**
     * Never read; the SDK asks sign-in for these permissions.
     */
    private final LIPermission[] permissions;

    private Scope(LIPermission[] permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }
    }
}
