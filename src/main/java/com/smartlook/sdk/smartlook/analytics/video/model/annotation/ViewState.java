package com.smartlook.sdk.smartlook.analytics.video.model.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a String that names the state of a tracked view. */
@Retention(RetentionPolicy.SOURCE)
public @interface ViewState {
}
