// Stand-in for daimajia AndroidSwipeLayout's util.Attributes (the library is not served): the swipe modes.
package com.daimajia.swipe.util;

public class Attributes {
    /**
     * Single: opening a row closes the others. Multiple: rows open independently.
     */
    public enum Mode {
        Single, Multiple
    }
}
