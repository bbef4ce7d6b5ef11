// Stands in for the GeekBean Android library enum GB_Alignment.
package com.geekbean.android.options;

public enum GB_Alignment {
    GB_AlignmentCenter
}
