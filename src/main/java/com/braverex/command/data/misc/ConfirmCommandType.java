/*
 * Holds a named confirmation answer whose ConfirmType is AGREE, NOT_AGREE or NONE. The tag-array
 * factory builds the name with getSimpleName, and the name-only constructor defaults the answer to
 * NONE.
 */
package com.braverex.command.data.misc;

import com.braverex.command.common.CommonData;

public class ConfirmCommandType extends CommonData {
    // region Properties
    private ConfirmType confirmType;
    // endregion Properties

    // region Create from
    public static ConfirmCommandType createFromStringArray(String[] tags, ConfirmType confirmType) {
        return new ConfirmCommandType(getSimpleName(tags), confirmType);
    }
    // endregion Create from

    // region Getters Setters
    public ConfirmCommandType(String name, ConfirmType confirmType) {
        super(name);
        this.confirmType = confirmType;
    }

    public ConfirmCommandType(String name) {
        this(name, ConfirmType.NONE);
    }

    public ConfirmType getConfirmType() {
        return confirmType;
    }

    // endregion Getters Setters

    @Override
    public String toString() {
        // Prints only the class name and the confirmation type; the inherited name and id are left
        // out.
        return String.format("%s [type=%s]",
                getClass().getSimpleName(), confirmType);
    }

    public enum ConfirmType {
        AGREE, NOT_AGREE, NONE
    }
}
