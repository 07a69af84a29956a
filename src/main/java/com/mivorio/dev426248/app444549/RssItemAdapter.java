/*
 * Feeds a RecyclerView from a cursor of items: the count comes from the cursor, cells are inflated
 * and filled by the host activity's ItemBindingUtils, and taps go to two listeners. Binding and
 * the click handlers share one cursor, each moving it to the row it needs.
 */
package com.mivorio.dev426248.app444549;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lists the items cursor, each row bound through the activity's ItemBindingUtils. A tap calls
 * onItemClick and a long-press onItemShare, with the cursor moved to that row.
 */
public class RssItemAdapter extends RecyclerView.Adapter<RssItemAdapter.ViewHolder>
{
    public interface ItemClickListener
    {
        void onItemClick(Cursor cursor, int position);
    }

    public interface ItemShareListener
    {
        void onItemShare(Cursor cursor, int position);
    }

    private final MivorioRecyclerActivity activity;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    /**
     * Null until swapCursor; the old cursor is not closed when it is replaced.
     */
    private Cursor cursor;

    public RssItemAdapter(MivorioRecyclerActivity activity, ItemClickListener clickListener, ItemShareListener shareListener)
    {
        this.activity = activity;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
    }

    public void swapCursor(Cursor cursor)
    {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Subclasses may wrap the inflated view, as AspectRatioAdapter does; the parent is passed for
     * layout parameters, but the view is not attached to it.
     */
    protected View createItemView(ViewGroup parent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(activity.getItemBindingUtils().getLayout(), parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(createItemView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The cursor must have been set; with none the count is 0 and no bind occurs.
        cursor.moveToPosition(position);
        activity.getItemBindingUtils().bind(holder.itemView, cursor);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // While a data change is still pending this is -1, which moves the cursor before the
            // first row and passes -1 on.
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            clickListener.onItemClick(cursor, position);
        }

        @Override
        public boolean onLongClick(View view)
        {
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            shareListener.onItemShare(cursor, position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
