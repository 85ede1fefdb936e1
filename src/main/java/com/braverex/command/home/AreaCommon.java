package com.braverex.command.home;

/**
 * Home area abstraction; T is the type getAreaObject returns.
 */
public interface AreaCommon<T> {
    /**
     * The area id.
     *
     * @return area id
     */
    public String getAreaID();

    public String getAreaName();

    public T getAreaObject();
}
