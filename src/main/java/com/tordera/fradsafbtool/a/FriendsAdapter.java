/*
 * Backs a RecyclerView of checkable friend names and provides a Filter over them. friends holds
 * the full list and shownFriends the list currently displayed. Positions in selectedIds index
 * shownFriends, never friends, so any change of the shown list, by setFriends or by a filter
 * result, clears the selection. In selection mode a tap toggles its row, and the optional click
 * listener is told of taps and long presses either way.
 */
package com.tordera.fradsafbtool.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.tordera.fradsafbtool.i.JsonKeys;

import java.util.ArrayList;
import java.util.HashSet;

import c.f.a.d.a_2;

/** Friends by name, filtered by the search text; selected by position in the shown list. */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> implements Filterable {

    /**
     * Optional hook for row taps and long presses. The long-press result tells the view whether
     * the press was handled.
     */
    public interface OnItemClickListener {
        boolean onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }

    private ArrayList<a_2> friends = new ArrayList<>();
    /**
     * Starts as the same list object as friends, which means no filter is applied.
     */
    private ArrayList<a_2> shownFriends = friends;
    /**
     * Adapter positions in shownFriends, not friend ids.
     */
    private final HashSet<Integer> selectedIds = new HashSet<>();
    private boolean selectionMode;
    private OnItemClickListener onItemClickListener;

    /**
     * Neither argument is kept.
     */
    public FriendsAdapter(Context context, int mode) {
    }

    public void setFriends(ArrayList<a_2> friends) {
        this.friends = friends;
        shownFriends = friends;
        // Old positions would point at other rows of the new list, so the selection is dropped.
        clearSelected();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void clearSelected() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        // On an empty list this is selectRange(0, -1), which selects nothing.
        selectRange(0, shownFriends.size() - 1, true);
    }

    /**
     * Both ends are inclusive: (1, 3, true) selects 1, 2 and 3. If from is greater than to,
     * nothing changes apart from the redraw.
     */
    public void selectRange(int fromPosition, int toPosition, boolean isSelected) {
        for (int position = fromPosition; position <= toPosition; position++) {
            if (isSelected) selectedIds.add(position);
            else selectedIds.remove(position);
        }
        notifyDataSetChanged();
    }

    public HashSet<Integer> getSelectedIds() {
        // Returns the live set, not a copy, so a caller that changes it changes the selection
        // without a redraw.
        return selectedIds;
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Walks the shown list in order, so the result follows display order rather than the order in
     * which rows were picked.
     */
    public ArrayList<a_2> getSelectedFriends() {
        ArrayList<a_2> selected = new ArrayList<>();
        for (int position = 0; position < shownFriends.size(); position++) {
            if (selectedIds.contains(position)) selected.add(shownFriends.get(position));
        }
        return selected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform's multiple-choice row is a CheckedTextView, which ViewHolder uses as the
        // name view and whose check mark shows selection.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(shownFriends.get(position).c(JsonKeys.FRIEND_NAME));
        holder.name.setChecked(selectedIds.contains(position));
    }

    @Override
    public int getItemCount() {
        return shownFriends.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<a_2> matches = new ArrayList<>();
                for (a_2 friend : friends) {
                    // Case-insensitive substring match that always starts from the full list, so
                    // widening a search works as well as narrowing it. An empty constraint matches
                    // every name.
                    if (friend.c(JsonKeys.FRIEND_NAME).toLowerCase().contains(constraint.toString().toLowerCase())) matches.add(friend);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The new list replaces the shown one, and the selection
                // is cleared because the positions no longer fit.
                shownFriends = (ArrayList<a_2>) results.values;
                clearSelected();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final CheckedTextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (CheckedTextView) itemView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position at the moment of the tap; the toggle and the listener both get this
            // same value.
            int position = getAdapterPosition();
            // Toggles a range of one row, so the redraw happens in selectRange.
            if (selectionMode) selectRange(position, position, !selectedIds.contains(position));
            if (onItemClickListener != null) onItemClickListener.onItemClick(view, position);
        }

        @Override
        public boolean onLongClick(View view) {
            // Without a listener, the long press is not consumed.
            return onItemClickListener != null && onItemClickListener.onItemLongClick(view, getAdapterPosition());
        }
    }
}
