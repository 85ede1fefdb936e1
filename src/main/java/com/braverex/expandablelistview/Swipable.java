/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.braverex.expandablelistview;

public interface Swipable {
}
