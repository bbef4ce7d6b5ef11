// Stands in for the GeekBean Android library enum GB_ImageCacheType.
package com.geekbean.android.options;

/** All: a loaded image is kept in memory and reused; Load: always loaded afresh. */
public enum GB_ImageCacheType {
    GB_ImageCacheTypeAll, GB_ImageCacheTypeLoad
}
