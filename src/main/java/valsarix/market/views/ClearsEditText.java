/*
 * Builds a horizontal row from a single-line text field and a close icon. A text watcher on the
 * field decides whether the icon is visible. Typing makes the icon appear. Tapping it calls
 * clear(), which empties the field, and the same watcher then hides the icon again. Callers reach
 * the inner field through getEditText().
 */
package valsarix.market.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import valsarix.market.R;

/**
 * A single-line EditText with a clear button that shows while there is text.
 */
public class ClearsEditText extends LinearLayout {

    private final EditText editText;
    private final ImageView clearButton;

    public ClearsEditText(Context context) {
        this(context, null);
    }

    public ClearsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(R.string.search);
        // Zero width with weight 1 makes the field take all the width the button leaves over.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription(context.getString(R.string.clear));
        // Starts hidden because the field starts empty, and the watcher only runs on later
        // changes.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(v -> clear());
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including programmatic ones such as clear(), so the
                // button follows the text whichever way it changes.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void clear() {
        editText.setText("");
    }
}
