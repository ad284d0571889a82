package com.renvivel.common.gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type that Gson reads or writes by reflection, so a shrinker keeps its field names.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Gsonlizable {
}
