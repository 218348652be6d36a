package com.smartlook.sdk.smartlook;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a String that holds "native", "wireframe" or "no_rendering". */
@Retention(RetentionPolicy.SOURCE)
public @interface RenderingMode {
}
