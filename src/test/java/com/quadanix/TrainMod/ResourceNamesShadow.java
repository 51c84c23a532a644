package com.quadanix.TrainMod;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Makes the stand-in phone look names up as a phone does: Android's resource lookup skips a
 * leading '@' ("@drawable/name"), which Robolectric's port of it does not.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ResourceNamesShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(
                ptr, name != null && name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }
}
