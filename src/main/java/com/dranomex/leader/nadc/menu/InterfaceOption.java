/*
 * Pairs an option type with the visibility setting that controls it. Both fields can be replaced
 * through setters, and nothing checks them, so null is accepted.
 */
package com.dranomex.leader.nadc.menu;

public class InterfaceOption {
    private MainMenuItemVisibility mVisibility;
    private InterfaceOptionType mInterfaceOptionType;

    /**
     * Stores both enum references exactly as given, with no validation.
     */
    public InterfaceOption(MainMenuItemVisibility visibility, InterfaceOptionType interfaceOptionType) {
        mVisibility = visibility;
        mInterfaceOptionType = interfaceOptionType;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        mVisibility = visibility;
    }

    public InterfaceOptionType getInterfaceOptionType() {
        return mInterfaceOptionType;
    }

    public void setInterfaceOptionType(InterfaceOptionType interfaceOptionType) {
        mInterfaceOptionType = interfaceOptionType;
    }
}
