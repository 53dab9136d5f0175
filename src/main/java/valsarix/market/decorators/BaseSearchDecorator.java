/*
 * Turns an EditText into an expandable search field where each text change restarts a search.
 * setActionView must be called first: it stores the field and hooks text, editor-action and key
 * listeners. refresh then stops any running search and, unless searchEnabled is false, calls the
 * subclass's startSearch with the trimmed text. expand and collapse set isActionViewExpanded, show
 * or hide the soft keyboard and notify the OnExpandListener, while the search key or Enter reaches
 * the OnActionListener. Subclasses supply startSearch and may override stopSearch to cancel work.
 */
package valsarix.market.decorators;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valsarix.market.utils.UiUtils;

public abstract class BaseSearchDecorator<T> {
    public EditText editText;
    public boolean searchEnabled = true;
    public boolean isActionViewExpanded = false;
    public OnExpandListener expandListener;
    public OnActionListener actionListener;

    /**
     * Matches only when the whole inserted text is one or more word characters or spaces, so "ab
     * 1" passes and "ab-1" does not.
     */
    public final Pattern searchTextPattern = Pattern.compile("^[\\w ]+$", Pattern.CASE_INSENSITIVE);

    public final InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted chunk is checked, not the whole field: returning "" drops a chunk
            // that fails the pattern and null keeps it as typed. A deletion brings an empty chunk,
            // which fails the pattern, but replacing it with "" still deletes.
            Matcher matcher = searchTextPattern.matcher(source);
            if (!matcher.matches()) return "";
            else return null;
        }
    };

    public abstract T startSearch(String text);

    /**
     * Override this method in child classes to implement stopping search behaviour.
     */
    public void stopSearch() {

    }

    /**
     * The search is stopped first, even when already collapsed; the keyboard, flag and listener
     * are handled only while expanded, so a second call just stops the search again.
     */
    public void collapse() {
        // Stop
        stopSearch();
        if (isShowing()) {
            // Hide soft keyboard
            UiUtils.hideSoftInput(editText);
            // Hide action view
            isActionViewExpanded = false;
            if (expandListener != null) {
                expandListener.onCollapse();
            }
        }
    }

    public void expand() {
        // Expanding twice does nothing: no refresh and no second onExpand.
        if (isShowing()) return;
        else isActionViewExpanded = true;

        // Runs a search for the current text straight away, so results can appear before the user
        // types.
        refresh();
        if (editText != null) {
            // Focus and the keyboard are requested in a posted Runnable, so they happen on a later
            // pass of the UI thread's queue rather than inside this call.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    UiUtils.showSoftInput(editText);
                }
            });
        }
        if (expandListener != null) {
            expandListener.onExpand();
        }
    }

    public OnActionListener getOnActionListener() {
        return actionListener;
    }

    public OnExpandListener getOnExpandListener() {
        return expandListener;
    }

    public String getSearchText() {
        // A null field gives ""; otherwise leading and trailing spaces are dropped, so "  tea "
        // searches for "tea".
        return editText == null ? "" : editText.getEditableText().toString().trim();
    }

    public boolean isShowing() {
        return isActionViewExpanded;
    }

    public void refresh() {
        // The old search is stopped before a new one starts; with searchEnabled false only the
        // stop happens.
        stopSearch();
        if (searchEnabled) {
            startSearch(getSearchText());
        }
    }

    /**
     * Takes the field over: it is stored for the other methods, focused, and given three
     * listeners. Each call adds another TextWatcher to the field, while the key listener and
     * editor action listener replace any set earlier.
     */
    public void setActionView(EditText editText, boolean noFilter) {
        this.editText = editText;
        final EditText text = editText;
        text.setFocusable(true);
        text.requestFocus();
        text.setSelected(true);
        // actionbar text listener
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke, paste or setText restarts the search through refresh.
                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 70 characters: pasting 80 keeps the first 70 and puts the
                // cursor after them. setText re-enters this watcher, and onTextChanged runs
                // refresh again, but the second pass finds exactly 70 characters and stops.
                String str = text.getText().toString();
                if (str.length() > 70) {
                    str = str.substring(0, 70);
                    text.setText(str);
                    text.setSelection(70);
                }
            }
        });

        // With noFilter true the field's filters stay as they were; otherwise they are replaced by
        // this single character filter.
        if (!noFilter) {
            setInputFilters(text, new InputFilter[] { inputFilter });
        }
        // actionbar handler
        text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the search action keeps the editor from handling it further;
                // other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (actionListener != null) {
                        actionListener.onAction();
                    }
                    return true;
                }
                return false;
            }
        });
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Both the key-down and the key-up are consumed; only the key-down reports.
                    if (actionListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        actionListener.onAction();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setHint(CharSequence hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setInputFilters(EditText editText, InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    public void setText(CharSequence text) {
        if (editText != null) {
            // searchEnabled is cleared around setText so the TextWatcher's refresh only stops the
            // current search and does not start one for text set from code.
            searchEnabled = false;
            editText.setText(text);
            searchEnabled = true;
        }
    }

    public interface OnActionListener {
        /**
         * Called when user performs search on keyboard.
         */
        void onAction();
    }

    public interface OnExpandListener {
        /**
         * Called when the action view has been expanded.
         */
        void onExpand();
        /**
         * Called when the action view has been collapsed.
         */
        void onCollapse();
    }

}
