package com.fenrano.fenrano.callbacks;

import android.view.View;

/**
 * Reports a tap on a row's delete button: the row's position, the item's id and the list size.
 */
public interface ItemActionCallback {
    void onDeleteClick(int position, long id, int size, View view);
}
