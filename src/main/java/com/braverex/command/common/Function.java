/*
 * Single-method mapping from a T to an R; TextProcesser extends it.
 */
package com.braverex.command.common;

public interface Function<T, R> {
	R apply(T object);
}
