/*
 * Turns a list of items into plain string labels plus the position of the selected one, stores
 * them with the title in the arguments, and rebuilds an AlertDialog single-choice list from those
 * arguments. Because the Bundle holds only strings, the dialog can be recreated from its arguments
 * alone. The listener lives only in a field, so a recreated fragment has none until setListener is
 * called again; a pick then just closes the dialog.
 */
package com.fenrano.fenrano.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.model.language.Language;

import java.util.ArrayList;

/**
 * A titled list to pick one from, the chosen item checked. The picked item's label goes to the
 * listener and the dialog closes.
 */
public class ChoiceDialogFragment extends DialogFragment {

    private static final String KEY_LABELS = "labels";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CHECKED = "checked";

    private OnChoiceSelectedListener listener;

    /**
     * Countries are labelled by name, languages by title, anything else by toString.
     */
    public static ChoiceDialogFragment newInstance(ArrayList<?> items, String title) {
        ArrayList<String> labels = new ArrayList<>();
        // -1 means no row is checked. If several items are selected, the last one wins: selected
        // items at positions 1 and 3 give 3.
        int checked = -1;
        for (Object item : items) {
            if (item instanceof Country) {
                // labels.size() taken before the add is this item's own index.
                if (((Country) item).isSelected()) checked = labels.size();
                labels.add(((Country) item).getName());
            } else if (item instanceof Language) {
                if (((Language) item).isSelected()) checked = labels.size();
                labels.add(((Language) item).getTitle());
            } else {
                labels.add(String.valueOf(item));
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_LABELS, labels);
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_CHECKED, checked);
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> labels = getArguments().getStringArrayList(KEY_LABELS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setSingleChoiceItems(labels.toArray(new String[labels.size()]), getArguments().getInt(KEY_CHECKED),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed first, so it closes even when no
                                // listener is set. The listener gets the label text, not the item
                                // or its index.
                                dismiss();
                                if (listener != null) {
                                    listener.onChoiceSelected(labels.get(which));
                                }
                            }
                        })
                .create();
    }

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(String selected);
    }
}
