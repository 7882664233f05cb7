/*
 * Lists the kinds of interface option that an InterfaceOption configures.
 */
package com.dranomex.leader.nadc.menu;

public enum InterfaceOptionType {
    SUPPORT_USER,
    SUPPORT_EXHIBITORS,
    COMP_GALLERY,
    ITEMS,
    ATTACHES,
    RUBRICATORS,
    FAV_COMP,
    FAV_PROGR,
    CHANGELANG,
}
