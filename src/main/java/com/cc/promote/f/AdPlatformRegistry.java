/*
 * Singleton map from a package-name string to the AdPlatform registered for it. Registering the
 * same key again replaces the earlier entry, and lookup returns null for keys never registered.
 */
package com.cc.promote.f;

import java.util.HashMap;

public class AdPlatformRegistry {
    private HashMap<String, AdPlatform> platforms = new HashMap<>();

    public static AdPlatformRegistry getInstance(){

        return InstanceHolder.INSTANCE;
    }

    private AdPlatformRegistry(){

    }

    public void register(String pkg, AdPlatform adPlatform){
        platforms.put(pkg, adPlatform);
    }

    public AdPlatform lookup(String pkg){
        return platforms.get(pkg);
    }

    private static final class InstanceHolder{
        private static final AdPlatformRegistry INSTANCE = new AdPlatformRegistry();
    }
}
