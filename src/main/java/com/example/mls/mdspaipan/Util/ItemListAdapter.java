/*
 * Backs a ListView with a list the caller owns, plus an optional trailing footer; subclasses build
 * each row and the footer. The list is kept by reference, so items added later show once
 * notifyDataSetChanged is called.
 */
package com.example.mls.mdspaipan.Util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * One row per item of the list it is given, plus a footer row while setHasMore(true) holds.
 */
public abstract class ItemListAdapter extends BaseAdapter
{
    private final List<Object> items;
    private boolean hasMore = false;

    public ItemListAdapter(List<Object> items, Context context)
    {
        // Subclasses inflate their own rows, so the context is not kept.
        this.items = items;
    }

    protected abstract View createItemView(Object obj, int position);
    protected abstract View createFooterView();

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    @Override
    public int getCount()
    {
        // Ten items with hasMore set give 11 rows, and the last one, position 10, is the footer.
        return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position)
    {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused, so each call builds a new view.
        if(position < items.size())
            return createItemView(items.get(position), position);
        return createFooterView();
    }
}
