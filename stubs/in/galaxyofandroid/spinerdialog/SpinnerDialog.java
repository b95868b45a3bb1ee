// Stands in for in.galaxyofandroid.spinerdialog.SpinnerDialog (the SpinnerDialog library, not served
// on Maven Central): a list dialog of the given items; a tap hands the item and its position to the
// bound listener and closes the dialog.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

public class SpinnerDialog {

    private final Activity context;
    private final ArrayList<String> items;
    private final String title;
    private OnSpinerItemClick onSpinerItemClick;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String dialogTitle) {
        this.context = activity;
        this.items = items;
        this.title = dialogTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    /** The list has no search box here, so there is no keyboard to show. */
    public void setShowKeyboard(boolean showKeyboard) {
    }

    public void showSpinerDialog() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, position) -> {
                    if (onSpinerItemClick != null) {
                        onSpinerItemClick.onClick(items.get(position), position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
