package com.jude.rollviewpager;

/**
 * Stand-in for the roll-view-pager library's page click listener (not its code).
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
