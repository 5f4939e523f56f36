/*
 * Replaces Resources.getIdentifier for every test: a leading '@' is dropped from the name, then
 * the unshadowed method runs on the same Resources object through Robolectric's reflector.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Real Android (androidfw's ExtractResourceName) accepts a leading '@' in
 * Resources.getIdentifier("@string/word1", "string", pkg); Robolectric 4.18.1's Java port of it
 * does not and returns 0. This shadow strips the '@' and calls the real method. Registered for
 * every test in src/test/resources/robolectric.properties (shadows=...).
 */
@Implements(Resources.class)
public class ShadowResourcesAtNames extends ShadowResources {
    /**
     * Robolectric injects the Resources instance this shadow stands behind; the direct call below
     * needs it.
     */
    @RealObject private Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // A null name goes through unchanged, and only one '@' is removed, so "@@x" becomes "@x".
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        // @Direct runs the method's own body and skips this shadow; calling
        // realResources.getIdentifier here would come back into this method and recurse.
        return reflector(ResourcesDirect.class, realResources).getIdentifier(name, defType, defPackage);
    }

    /**
     * ForType ties this interface to Resources, so the reflector finds getIdentifier by this exact
     * signature.
     */
    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
