/*
 * Single-method mapping from two inputs, T1 and T2, to an R.
 */
package com.braverex.command.common;

public interface Function2<T1,T2, R> {
	R apply(T1 object1_need, T2 object2_need);
}
