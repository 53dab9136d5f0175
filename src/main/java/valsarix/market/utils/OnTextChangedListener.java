package valsarix.market.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose afterTextChangedByUser is skipped while another such listener is running
 * (all share one flag), so fields that set each other's text change once per user edit.
 * Runs on the main thread, as text watchers do.
 */
public class OnTextChangedListener implements TextWatcher {

    private static boolean changing;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (changing) return;
        changing = true;
        try {
            afterTextChangedByUser(s);
        } finally {
            changing = false;
        }
    }

    public void afterTextChangedByUser(Editable s) {
    }
}
