/*
 * Holds a permission-name string constant under a nested permission class, like Android's
 * generated Manifest.
 */
package com.nornetia.falloutshelter;

/** 自定义Manifest定义所需 permission */
public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.bethsoft.falloutshelter.permission.C2D_MESSAGE";
    }
}
