/*
 * Single-method callback taking one T; SMCService passes results through it.
 */
package com.braverex.command.common;

public interface Consumer<T> {
	void accept(T t);
}
