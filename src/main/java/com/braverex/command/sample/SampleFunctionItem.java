/*
 * Adapts a Function to FunctionCommon and pairs it with an area and a position index, both
 * supplied by the caller; the name and string form are read from the wrapped function.
 */
package com.braverex.command.sample;

import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.FunctionCommon;
import com.braverex.sync.interfaces.home.Function;

public class SampleFunctionItem implements FunctionCommon<Function> {
    private Function function;
    private AreaCommon<?> area;
    /**
     * Only index() reads this boxed index; no other method uses it.
     */
    private Integer functionIndex;

    public SampleFunctionItem(Function function, AreaCommon<?> area, Integer functionIndex) {
        this.function = function;
        this.area = area;
        this.functionIndex = functionIndex;
    }

    @Override
    public String getFunctionName() {
        return this.function.getName();
    }

    @Override
    public Function getFunctionObject() {
        return this.function;
    }

    public int index() {
        // Unboxing to int means a null index passed to the constructor throws NullPointerException
        // here.
        return this.functionIndex;
    }

    @Override
    public AreaCommon<?> getArea() {
        return this.area;
    }

    @Override
    public String toString() {
        return this.function.toString();
    }
}
