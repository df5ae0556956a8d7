/*
 * Holds an ad's title and description text, both empty strings by default.
 */
package com.cc.promote.e;

public class AdInfoBase {
    public String title = "";
    public String description = "";
}
