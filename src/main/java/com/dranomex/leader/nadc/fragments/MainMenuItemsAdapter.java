/*
 * Flattens the main menu sections into one list of section headers and their items and binds that
 * list into cells. The constructor places each MainMenuSection before its filtered items, and
 * skips the headers when AppContract reports a menu without sections. getItemViewType tells the
 * two kinds apart by class, and onCreateViewHolder inflates the section or grid layout to match.
 * Binding maps the desired language string to an InterfaceLanguage, falling back to RU, and the id
 * set through setExpositionId picks the icon background.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuSection;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;

public class MainMenuItemsAdapter extends RecyclerView.Adapter<MainMenuItemViewHolder>
{
    /**
     * getItemViewType returns these values, and onCreateViewHolder compares against them.
     */
    public static final int SECTION_VIEW_TYPE = 1;
    public static final int ITEM_VIEW_TYPE = 2;
    private static final String LOG_TAG = "MainMenuItemsAdapter";
    private final Context mContext;
    private MainMenuItemViewHolder.MainMenuItemListener mMainMenuItemListener;
    private ArrayList<MainMenuSection> mMainMenuSections;
    /**
     * Holds a mix of MainMenuSection and MainMenuItem objects in display order; getItem returns
     * them uncast.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    /**
     * Index of the first section's last entry. For a header plus 3 items it is 3, or 2 without
     * headers. It stays null when there are no sections.
     */
    private Integer mFirstSectionLastPosition = null;
    /**
     * -1 until setExpositionId is called, which gives the standard icon background.
     */
    private long mExpositionId = -1;



    public MainMenuItemsAdapter (Context context, ArrayList<MainMenuSection> mainMenuSections, MainMenuItemViewHolder.MainMenuItemListener listener)
    {
        mContext = context;
        mMainMenuItemListener = listener;
        mMainMenuSections = mainMenuSections;

        for (MainMenuSection section : mainMenuSections)
        {
            if (!AppContract.isMenuWithoutSections())
                mItems.add(section);

            mItems.addAll(section.getFilteredSectionItems());

            if (mFirstSectionLastPosition == null)
                mFirstSectionLastPosition = mItems.size() - 1;
        }
    }



    @Override
    public MainMenuItemViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        MainMenuItemViewHolder mainMenuItemViewHolder;

        // Any view type other than the section type gets the grid item layout.
        if (viewType == SECTION_VIEW_TYPE)
        {
            final View mainMenuSectionCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_main_menu_section, parent, false
                );

            mainMenuItemViewHolder = new MainMenuItemViewHolder(mainMenuSectionCell, mMainMenuItemListener);
        }
        else
        {
            final View mainMenuItemCell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_main_menu_item_grid, parent, false
                );

            mainMenuItemViewHolder = new MainMenuItemViewHolder(mainMenuItemCell, mMainMenuItemListener);
        }

        return mainMenuItemViewHolder;
    }

    @Override
    public void onBindViewHolder (MainMenuItemViewHolder viewHolder, final int position)
    {
        final Object item = mItems.get(position);
        final String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        // Upper-casing and the hasString check keep valueOf from throwing on an unknown code; an
        // unknown code keeps RU.
        InterfaceLanguage desiredLanguage = InterfaceLanguage.RU;

        if (InterfaceLanguage.hasString(language.toUpperCase()))
            desiredLanguage = InterfaceLanguage.valueOf(language.toUpperCase());

        try
        {
            if (item instanceof MainMenuSection)
            {
                final String title = ((MainMenuSection) item).getTitle().get(desiredLanguage, mContext);

                // An empty title or "-" hides the header text instead of showing it.
                if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("-"))
                {
                    viewHolder.mTitleTextView.setText(title);
                    viewHolder.mTitleTextView.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.mTitleTextView.setVisibility(View.GONE);
            }
            else if (item instanceof MainMenuItem)
            {
                final MainMenuItem menuItem = ((MainMenuItem) item);

                viewHolder.mTitleTextView.setText(menuItem.getTitle().get(desiredLanguage, mContext));

                viewHolder.mIconImageView.setImageResource(menuItem.getDrawableId(mContext));
                viewHolder.mIconImageView.setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.mainMenuColorItem)));

                // Some expositions use their own icon background
                if ((int) mExpositionId == 4155)
                    viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background_ekb));
                else if ((int) mExpositionId == 4197)
                    viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background_kz));
                else
                    viewHolder.mIconImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_menu_item_icon_background));
            }
        }
        catch (Exception ex)
        {
            // A failure is only printed, so the cell can stay partly bound.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType (int position)
    {
        final Object item = mItems.get(position);

        if (item instanceof MainMenuSection)
            return SECTION_VIEW_TYPE;

        return ITEM_VIEW_TYPE;
    }



    public Object getItem (int position)
    {
        return mItems.get(position);
    }

    @Override
    public int getItemCount ()
    {
        return mItems.size();
    }



    public long getExpositionId ()
    {
        return mExpositionId;
    }

    /**
     * Does not notify the adapter, so cells already bound keep their old background until they are
     * rebound.
     */
    public void setExpositionId (long expositionId)
    {
        mExpositionId = expositionId;
    }
}
