/*
 * Drag callbacks an adapter implements: onItemMove reorders by positions, onItemSelect and
 * onItemClear bracket a held item, and onItemDismiss handles a dismissed one.
 */
package com.talroria.shenzhenair.util.allres;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    void onItemMove(RecyclerView.ViewHolder holder, int fromPosition, int toPosition);

    void onItemDismiss(RecyclerView.ViewHolder holder);

    void onItemSelect(RecyclerView.ViewHolder holder);

    void onItemClear(RecyclerView.ViewHolder holder);

}
