/*
 * Holds one permission name string, scoped to the app package, as a constant.
 */
package com.garlanor.mystorm;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.garlanor.mystorm.permission.C2D_MESSAGE";
    }
}
