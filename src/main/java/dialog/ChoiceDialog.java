/*
 * Wraps an AlertDialog built step by step. The Builder methods forward the title, message, button
 * and progress view to an AlertDialog.Builder and remember the item array and the choice listener.
 * show then wires up the single-choice list, shows the dialog and returns a ChoiceDialog that can
 * later dismiss it.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a message, a single-choice list or an indeterminate progress bar, built
 * by its Builder.
 */
public class ChoiceDialog {

    public interface ChoiceListener {
        /** Called when an item is chosen; returning true keeps the choice checked. */
        boolean onSelection(ChoiceDialog dialog, View view, int which, CharSequence text);
    }

    private final AlertDialog dialog;

    ChoiceDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;
        private CharSequence[] items;
        /**
         * -1 leaves no item checked at first.
         */
        private int selectedIndex = -1;
        private ChoiceListener listener;

        public Builder(Context context) {
            this.context = context;
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder items(int arrayId) {
            items = context.getResources().getTextArray(arrayId);
            return this;
        }

        public Builder singleChoice(int selectedIndex, ChoiceListener listener) {
            this.selectedIndex = selectedIndex;
            this.listener = listener;
            return this;
        }

        public Builder positiveText(int textId) {
            // With a null listener, the button only closes the dialog.
            builder.setPositiveButton(textId, null);
            return this;
        }

        public Builder content(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(indeterminate);
            progressBar.setMax(max);
            builder.setView(progressBar);
            return this;
        }

        public ChoiceDialog show() {
            // A one-element array lets the click lambda reach the ChoiceDialog, which exists only
            // after builder.show. Clicks come after the dialog is shown, so the slot is filled by
            // then.
            final ChoiceDialog[] choiceDialog = new ChoiceDialog[1];
            if (items != null) {
                builder.setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                    AlertDialog alertDialog = (AlertDialog) d;
                    // The list keeps child views only for visible rows, so the adapter position is
                    // offset by the first visible one; for example, item 5 with item 3 at the top
                    // is child 2.
                    View view = alertDialog.getListView().getChildAt(
                            which - alertDialog.getListView().getFirstVisiblePosition());
                    // A false return leaves the clicked item unchecked instead of selected.
                    if (!listener.onSelection(choiceDialog[0], view, which, items[which])) {
                        alertDialog.getListView().setItemChecked(which, false);
                    }
                });
            }
            choiceDialog[0] = new ChoiceDialog(builder.show());
            return choiceDialog[0];
        }
    }
}
