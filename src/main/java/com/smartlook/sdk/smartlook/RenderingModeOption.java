package com.smartlook.sdk.smartlook;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a String that holds "wireframe", "icon_blueprint" or "blueprint". */
@Retention(RetentionPolicy.SOURCE)
public @interface RenderingModeOption {
}
