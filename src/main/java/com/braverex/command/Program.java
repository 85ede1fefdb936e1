/*
 * Holds a main entry point whose body does nothing.
 */
package com.braverex.command;

public class Program
{
	public static void main(String[] args) throws Exception
	{
	}
}
