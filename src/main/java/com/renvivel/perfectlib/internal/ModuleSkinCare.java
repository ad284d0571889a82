/*
 * Implements ModuleConfig.Provider with two fixed strings, a module name and a version name, which
 * are the same on every call.
 */
package com.renvivel.perfectlib.internal;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepClassMembers;

@Keep
@KeepClassMembers
final class ModuleSkinCare implements ModuleConfig.Provider {
    @Override
    public String getModuleName() {
        return "PerfectLibSkinCare";
    }

    @Override
    public String getVersionName() {
        return "4.2.0.64111619";
    }
}
