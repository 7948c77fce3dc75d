/*
 * Thin ItemTouchHelper subclass that only passes the given callback to its parent.
 */
package com.talroria.shenzhenair.util.allres;

import androidx.recyclerview.widget.ItemTouchHelper;

public class DefaultItemTouchHelper extends ItemTouchHelper {

    public DefaultItemTouchHelper(Callback callback) {
        super(callback);
    }
}
