package com.renvivel.annotation.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shrinker marker; carries no members and is not read at run time.
 */
@Retention(RetentionPolicy.CLASS)
public @interface KeepPublicClassMemberNames {
}
