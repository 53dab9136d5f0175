/*
 * Stand-in for com.afollestad.materialdialogs.MaterialDialog. The served material-dialogs core 0.9.6.0 is built on the
 * pre-AndroidX appcompat-v7 27, whose resources clash with AndroidX's in one aapt run and whose classes take
 * android.support types. Written from the app's callers (ActionHelper, MoreFragment,
 * OrderInfoActivity): the Builder gathers title, content, a list of items and up to three buttons, and show() puts
 * them on an AndroidX AlertDialog; a pressed button or a picked item calls its callback, then the dialog closes.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Extends AndroidX AlertDialog and uses its layout. The library's MaterialDialog extends its own
 * Dialog subclass with a custom layout.
 */
public class MaterialDialog extends AlertDialog {

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        // A null theme passes 0, so AlertDialog takes the context's alertDialogTheme.
        super(builder.context, builder.theme == Theme.LIGHT ? androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert : 0);
        this.builder = builder;

        if (builder.title != null) setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);

        if (builder.items != null) {
            // Items go into a plain ListView set as the dialog's view, while the library lists
            // them in a RecyclerView.
            ListView listView = new ListView(getContext());
            listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, builder.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setGravity(builder.itemsGravity.getGravityInt());
                    return view;
                }
            });
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (builder.listCallback != null) {
                    builder.listCallback.onSelection(this, view, position, builder.items.get(position));
                }
                // Always dismisses after an item is picked. The library does this only while
                // autoDismiss is on, which is its default.
                dismiss();
            });
            setView(listView);
        }

        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> onButton(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, (dialog, which) -> onButton(builder.onNeutral, DialogAction.NEUTRAL));
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (dialog, which) -> onButton(builder.onNegative, DialogAction.NEGATIVE));
        }
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
    }

    private void onButton(SingleButtonCallback callback, DialogAction which) {
        if (callback != null) callback.onClick(this, which);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below exist only once the AlertDialog has laid out its content.
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null && builder.positiveColor != null) positive.setTextColor(builder.positiveColor);

        if (builder.titleGravity != null) {
            TextView titleView = findViewById(androidx.appcompat.R.id.alertTitle);
            if (titleView != null) {
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                titleView.setGravity(builder.titleGravity.getGravityInt());
            }
        }
        if (builder.buttonsGravity != null) {
            View spacer = findViewById(androidx.appcompat.R.id.spacer);
            if (spacer != null) {
                spacer.setVisibility(builder.buttonsGravity == GravityEnum.CENTER ? View.GONE : View.INVISIBLE);
                if (spacer.getParent() instanceof LinearLayout) {
                    ((LinearLayout) spacer.getParent()).setGravity(builder.buttonsGravity.getGravityInt());
                }
            }
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private Theme theme;
        private CharSequence title;
        private GravityEnum titleGravity;
        private CharSequence content;
        private List<CharSequence> items;
        private GravityEnum itemsGravity = GravityEnum.START;
        private ListCallback listCallback;
        private CharSequence positiveText;
        private Integer positiveColor;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private GravityEnum buttonsGravity;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNeutral;
        private SingleButtonCallback onNegative;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder content(@StringRes int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(@ArrayRes int itemsRes) {
            this.items = new ArrayList<>(Arrays.asList(context.getResources().getTextArray(itemsRes)));
            return this;
        }

        public Builder items(Collection<?> collection) {
            this.items = new ArrayList<>();
            for (Object item : collection) items.add(String.valueOf(item));
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(@StringRes int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder positiveColorRes(@ColorRes int colorRes) {
            this.positiveColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder neutralText(@StringRes int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(@StringRes int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder buttonsGravity(GravityEnum gravity) {
            this.buttonsGravity = gravity;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
