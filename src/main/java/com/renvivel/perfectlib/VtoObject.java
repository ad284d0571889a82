/*
 * Holds a non-null guid, name and thumbnail URL in final fields. It also declares a generic
 * callback that reports either a list of such objects or a failure.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;

import java.util.List;

@Keep
@KeepPublicClassMembers
public class VtoObject {
    final String guid;
    final String name;
    final String thumbnailUrl;

    /**
     * Each Objects.requireNonNull throws NullPointerException on null, so the getters never return
     * null.
     */
    VtoObject(String guid, String name, String thumbnailUrl) {
        this.guid = Objects.requireNonNull(guid);
        this.name = Objects.requireNonNull(name);
        this.thumbnailUrl = Objects.requireNonNull(thumbnailUrl);
    }

    public final String getGuid() {
        return guid;
    }

    public final String getName() {
        return name;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Keep
    @KeepPublicClassMembers
    public interface Callback<T extends VtoObject> {
        void onSuccess(List<T> objects);

        void onFailure(Throwable throwable);
    }
}
