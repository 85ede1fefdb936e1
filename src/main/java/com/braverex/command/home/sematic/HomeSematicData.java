/*
 * Declares a public class with no members.
 */
package com.braverex.command.home.sematic;

public class HomeSematicData {
}
