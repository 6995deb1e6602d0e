package com.dravinor.animem2o.adapter;

import android.content.Context;
import android.content.res.Resources;

import com.dravinor.animem2o.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sort, tag and search state of a list screen. The codes are row indices in the
 * screen's dialog arrays; the matching values are what the list fragment sends as order, orderby
 * and search.
 */
public class Sort_adapter {

    /**
     * Search text, empty until the user types.
     */
    public String searchQuery = "";
    /**
     * Sort order value sent to the server ("DESC" or "ASC").
     */
    public String sortOrder;
    /**
     * Sort field value sent to the server.
     */
    public String sortField;
    /**
     * Free holders the screens use for the field and order codes from before a dialog opened.
     */
    public int offset;
    public int page;
    /**
     * Tag ids, parallel to the rows of R.array.animes_tags_values.
     */
    public List<Integer> allTags = new ArrayList<>();
    /**
     * The working tag selection.
     */
    public ArrayList<Integer> selectedTags = new ArrayList<>();
    /**
     * Snapshot of the tag selection that Cancel restores.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();

    private final String[] sortFieldValues;
    private final String[] sortOrderValues;
    private int sortFieldCode;
    private int sortOrderCode;

    public Sort_adapter(Context context) {
        this(context, true);
    }

    /**
     * @param animes true for the anime lists (anime sort fields and tags), false for the news and
     *               episode lists (custom sort fields, no tags)
     */
    public Sort_adapter(Context context, boolean animes) {
        Resources resources = context.getResources();
        sortFieldValues = resources.getStringArray(animes ? R.array.sort_order_by_values : R.array.sort_custom_order_by_values);
        sortOrderValues = resources.getStringArray(R.array.sort_order_values);
        if (animes) {
            for (int id : resources.getIntArray(R.array.animes_tags_ids)) {
                allTags.add(id);
            }
        }
        setSortField(0);
        setSortOrder(0);
    }

    public int getSortFieldCode() {
        return sortFieldCode;
    }

    public void setSortField(int code) {
        sortFieldCode = code;
        sortField = sortFieldValues[code];
    }

    public int getSortOrderCode() {
        return sortOrderCode;
    }

    public void setSortOrder(int code) {
        sortOrderCode = code;
        sortOrder = sortOrderValues[code];
    }

    /**
     * One flag per tag row: whether that tag is in the working selection.
     */
    public boolean[] getSelectedFlags() {
        boolean[] flags = new boolean[allTags.size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = selectedTags.contains(allTags.get(i));
        }
        return flags;
    }

    /**
     * Takes a copy of the given selection as the snapshot.
     */
    public void setSelectedIds(ArrayList<Integer> ids) {
        selectedIds = new ArrayList<>(ids);
    }

    /**
     * Puts the given selection back into the working list. The list itself is kept, since the
     * running list fragment holds it too.
     */
    public void setSelectedTags(ArrayList<Integer> tags) {
        selectedTags.clear();
        selectedTags.addAll(tags);
    }
}
