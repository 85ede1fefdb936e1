/*
 * A single-method contract for anything that can report its name.
 */
package com.braverex.sync.interfaces.context;

public interface Item {

    public String getName();

}
