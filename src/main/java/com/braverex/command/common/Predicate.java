/*
 * Single-method boolean test on one value of type T.
 */
package com.braverex.command.common;

public interface Predicate<T> {
	public boolean test(T object);
}
