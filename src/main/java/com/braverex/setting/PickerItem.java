/*
 * Holds two private string fields, name and id, with nothing else declared.
 */
package com.braverex.setting;

public class PickerItem {
    private String name, id;
}
