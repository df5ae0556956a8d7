package com.cc.promote.link;

/**
 * A store page reached from a promotion URL.
 */
public class StoreLink {
    public String marketUrl;

    public StoreLink(String marketUrl) {
        this.marketUrl = marketUrl;
    }
}
