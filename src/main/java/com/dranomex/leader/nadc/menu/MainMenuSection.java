/*
 * Holds one main-menu section: a title, a visibility flag, its full item list and a separately
 * supplied filtered list. shouldAddSection resolves the flag, where AUTO keeps the section only if
 * its full item list has entries.
 */
package com.dranomex.leader.nadc.menu;

import com.dranomex.leader.nadc.R;

import java.util.ArrayList;

public class MainMenuSection {

    private InterfaceString mTitle;
    private MainMenuItemVisibility mVisibility;
    private ArrayList<MainMenuItem> mSectionItems;
    /**
     * Stays null until setFilteredSectionItems is called; the constructor never fills it, and
     * isEmpty and shouldAddSection ignore it.
     */
    private ArrayList<MainMenuItem> mFilteredSectionItems;

    public MainMenuSection(InterfaceString title,
                           MainMenuItemVisibility visibility,
                           ArrayList<MainMenuItem> sectionItems) {
        this.mTitle = title;
        this.mVisibility = visibility;
        this.mSectionItems = sectionItems;
    }

    /**
     * Checks the unfiltered list, and throws NullPointerException if that list is null.
     */
    public boolean isEmpty() {
        return mSectionItems.size() == 0;
    }

    /**
     * TRUE and FALSE decide outright; under AUTO, a section with two items is added and one with
     * zero is not.
     */
    public boolean shouldAddSection() {
        if (this.mVisibility == MainMenuItemVisibility.TRUE) return true;
        else if (this.mVisibility == MainMenuItemVisibility.FALSE) return false;
        return mSectionItems.size() > 0;
    }

    public InterfaceString getTitle() {
        return mTitle;
    }

    public void setTitle(InterfaceString title) {
        this.mTitle = title;
    }

    public MainMenuItemVisibility getVisibility() {
        return mVisibility;
    }

    public void setVisibility(MainMenuItemVisibility visibility) {
        this.mVisibility = visibility;
    }

    /**
     * Returns the stored list itself, so changes made through it change what isEmpty and
     * shouldAddSection see.
     */
    public ArrayList<MainMenuItem> getSectionItems() {
        return mSectionItems;
    }

    public void setSectionItems(ArrayList<MainMenuItem> sectionItems) {
        this.mSectionItems = sectionItems;
    }

    public ArrayList<MainMenuItem> getFilteredSectionItems() {
        return mFilteredSectionItems;
    }

    public void setFilteredSectionItems(ArrayList<MainMenuItem> filteredSectionItems) {
        this.mFilteredSectionItems = filteredSectionItems;
    }

    public enum MainMenuSectionType {
        SECTION1,
        SECTION2,
        SECTION_SETTINGS,
        SECTION_OTHER;

        public int getStringResourceId() {
            switch (this) {
                case SECTION1:
                case SECTION2:
                    return R.string.main_menu_section_event;
                case SECTION_SETTINGS:
                    return R.string.main_menu_section_settings;
                case SECTION_OTHER:
                    return R.string.main_menu_section_help;
                // Not reached with the current constants; it falls back to the settings title,
                // while SECTION1 and SECTION2 share the event title.
                default:
                    return R.string.main_menu_section_settings;
            }
        }

    }
}
