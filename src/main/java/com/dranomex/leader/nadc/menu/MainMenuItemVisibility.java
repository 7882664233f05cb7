/*
 * Three-way flag; MainMenuSection treats AUTO as "shown when non-empty".
 */
package com.dranomex.leader.nadc.menu;

public enum MainMenuItemVisibility {
    TRUE,
    FALSE,
    AUTO
}
