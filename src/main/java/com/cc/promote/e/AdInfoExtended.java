/*
 * Adds an icon URL string, empty by default, to the inherited title and description.
 */
package com.cc.promote.e;

public class AdInfoExtended extends AdInfoBase{
    public String iconUrl = "";
}
