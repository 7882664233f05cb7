/*
 * Holds one dictionary entry with a Russian and an English title, and returns the title in a
 * chosen language through DranomexHelper.getLocalizedString. The child list and the picked-child
 * list are plain mutable lists shared with the screens. selectChildItems keeps the picked list in
 * step with a dialog's ticks. The level is set only by DirectoryProvider when it flattens a tree,
 * and it is used only for indented display.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;

/**
 * Entry of the shared dictionary tree (countries, rubricator categories and their values, ...);
 * parent_id links an entry to its category. Rubricator screens keep the child entries and the
 * ones the user picked on the category object.
 */
public class Directory {

    private long mId;
    private long mParentId;
    private String mAlias;
    private String mTitle;
    private String mTitleEn;
    private String mLang;
    private int mLevel;
    /**
     * Both lists start empty, not null; setChildItems replaces the child list's reference.
     */
    private ArrayList<Directory> mChildItems = new ArrayList<>();
    private ArrayList<Directory> mSelectedChildItems = new ArrayList<>();

    /**
     * The title is stored as the text of language lang.
     */
    public Directory(String lang, long id, long parentId, String alias, String title) {
        mLang = lang;
        mId = id;
        mParentId = parentId;
        mAlias = alias;
        setTitle(title, lang);
    }

    public void setTitle(String title, String lang) {
        // Only "RU", in any letter case, goes to the Russian title. Every other code, null
        // included, sets the English one.
        if ("RU".equalsIgnoreCase(lang)) {
            mTitle = title;
        } else {
            mTitleEn = title;
        }
    }

    public String getTitle() {
        // Uses the language given at construction.
        return getTitle(mLang);
    }

    public String getTitle(String lang) {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, lang);
    }

    /**
     * The title indented by one "- " per level below the category it was selected from; the
     * category's own children are level 0.
     */
    public String getLeveledTitle(String lang) {
        StringBuilder sb = new StringBuilder();
        // Example: level 2 puts "- - " before the title.
        for (int i = 0; i < mLevel; i++) {
            sb.append("- ");
        }
        return sb.append(getTitle(lang)).toString();
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public long getId() {
        return mId;
    }

    public long getParentId() {
        return mParentId;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getTitleRu() {
        return mTitle;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public ArrayList<Directory> getChildItems() {
        return mChildItems;
    }

    public void setChildItems(ArrayList<Directory> childItems) {
        mChildItems = childItems;
    }

    /**
     * The live list of picked children; screens add to it and remove from it directly.
     */
    public ArrayList<Directory> getSelectedChildItems() {
        return mSelectedChildItems;
    }

    /**
     * Applies a choice dialog's ticks, one per child item, to the picked children; children that
     * stay picked keep their place.
     */
    public void selectChildItems(boolean[] checked) {
        // checked must have at least as many entries as the child list, in the same order; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mChildItems.size(); i++) {
            Directory item = mChildItems.get(i);
            // contains and remove use equals, which Directory does not override. Picked items are
            // therefore matched by identity and must be the same instances as those in the child
            // list.
            boolean selected = mSelectedChildItems.contains(item);
            // Example: with children A, B, C, picked [C, A] and ticks {true, true, false}, B is
            // appended and C removed, giving [A, B].
            if (checked[i] && !selected) {
                mSelectedChildItems.add(item);
            } else if (!checked[i] && selected) {
                mSelectedChildItems.remove(item);
            }
        }
    }
}
