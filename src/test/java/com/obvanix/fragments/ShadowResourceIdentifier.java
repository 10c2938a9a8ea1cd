/*
 * Robolectric shadow of ResourcesImpl that changes only getIdentifier, leaving every other
 * resource lookup to ShadowArscResourcesImpl.
 */
package com.obvanix.fragments;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.ResourcesImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Does the host's part that Robolectric leaves out: a phone drops the leading '@' of a name such
 * as "@drawable/connectbtn" in getIdentifier, which the fragment relies on.
 */
@Implements(value = ResourcesImpl.class, isInAndroidSdk = false)
public class ShadowResourceIdentifier extends ShadowArscResourcesImpl {

    /**
     * Filled in by Robolectric with the ResourcesImpl instance this shadow belongs to.
     */
    @RealObject
    private ResourcesImpl realResourcesImpl;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // The @Direct reflector runs the real getIdentifier rather than this shadow again, which
        // would recurse; one leading '@' is cut, so "@drawable/connectbtn" is looked up as
        // "drawable/connectbtn", and a name without it passes unchanged.
        return reflector(ResourcesImplReflector.class, realResourcesImpl)
                .getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(ResourcesImpl.class)
    interface ResourcesImplReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
