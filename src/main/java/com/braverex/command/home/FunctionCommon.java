/*
 * Describes a named function placed in an area, wrapping an F object.
 */
package com.braverex.command.home;

public interface FunctionCommon<F> {
    public String getFunctionName();

    public AreaCommon<?> getArea();

    public F getFunctionObject();
}
