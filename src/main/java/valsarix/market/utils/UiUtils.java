package valsarix.market.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.DecimalFormat;

import valsarix.market.R;

public class UiUtils {

    /** Prices with at most two decimals: 12 -> "12", 12.5 -> "12.5". */
    public static final DecimalFormat PRICE_PRECISION = new DecimalFormat("#0.##");

    /** Plain cached image; nothing shown for an empty address. */
    public static final DisplayImageOptions DEF_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /** Item images; a builder so screens can build it or adjust it first. */
    public static final DisplayImageOptions.Builder ITEM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);

    /** Round avatars, with a placeholder when the user has none. */
    public static final DisplayImageOptions USER_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.avatar_placeholder)
            .showImageForEmptyUri(R.drawable.avatar_placeholder)
            .showImageOnFail(R.drawable.avatar_placeholder)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /** Round avatars decoded down to the size of their small view. */
    public static final DisplayImageOptions USER_IMAGE_OPTIONS_SMALL = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.avatar_placeholder)
            .showImageForEmptyUri(R.drawable.avatar_placeholder)
            .showImageOnFail(R.drawable.avatar_placeholder)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new CircleBitmapDisplayer())
            .build();

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
