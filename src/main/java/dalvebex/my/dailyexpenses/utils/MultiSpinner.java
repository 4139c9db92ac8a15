/*
 * Replaces the Spinner's dropdown with a multi-choice AlertDialog. The items list and the selected
 * array match up by index. setAdapter fills both, and each tick writes into selected. Closing the
 * dialog, by OK or by cancel, goes through onCancel, which redraws the summary and hands the
 * listener a copy.
 */
package dalvebex.my.dailyexpenses.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Spinner that offers a multi-choice dialog instead of a single pick. It shows the ticked items
 * and tells its listener once the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items = new ArrayList<>();
    /**
     * Once setAdapter has run, this has the same length as items. Before that it is empty, so the
     * dialog offers no choices.
     */
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the choices from the adapter; every choice starts ticked or not as allSelected says.
     */
    public void setAdapter(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.listener = listener;
        // The adapter's entries are copied once, so later changes to the adapter are not seen
        // until setAdapter is called again.
        items.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        selected = new boolean[items.size()];
        Arrays.fill(selected, allSelected);
        showSelection();
    }

    public void setSelected(boolean[] selected) {
        // Copies only as many flags as both arrays hold. With three items and a two-flag array,
        // for example, the third item keeps its old state.
        System.arraycopy(selected, 0, this.selected, 0, Math.min(selected.length, this.selected.length));
        showSelection();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showSelection();
        if (listener != null) {
            // The listener gets a clone, so it can keep or change its array without touching the
            // spinner's state.
            listener.onItemsSelected(selected.clone());
        }
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK cancels rather than dismisses, so OK and a back press share onCancel
                        // and the listener hears once either way.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        // Returning true marks the click as handled here, so the Spinner's own dropdown never
        // opens.
        return true;
    }

    private void showSelection() {
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                ticked.add(items.get(i));
            }
        }
        // The spinner shows a single entry made of the ticked titles joined by a comma and a
        // space. For example, ticking A and C of A, B, C gives "A, C", and ticking none gives an
        // empty entry.
        ArrayAdapter<String> summary = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{TextUtils.join(", ", ticked)});
        super.setAdapter(summary);
    }
}
