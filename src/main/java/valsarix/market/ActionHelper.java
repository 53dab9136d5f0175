/*
 * Collects the app's dialogs and screen navigation as static helpers that take a Context. The
 * show-once prompts read a flag, counter or timestamp from the default shared preferences before
 * building a dialog. They write the new value back from the dialog's dismiss listener, so no state
 * is held in this class itself. Material dialogs all start from createMaterialDialogBuilder, while
 * the custom-layout prompts inflate a view into an AlertDialog and wire its buttons by id. The
 * start helpers build explicit Intents, put the model object under OBJECT_KEY plus any extras, and
 * start the target screen. Order creation first routes users through sign-in or verification.
 */
package valsarix.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import valsarix.market.analytics.GoogleAnalyticsHelper;
import valsarix.market.components.DucatsInfoActivity;
import valsarix.market.components.ItemInfoActivity;
import valsarix.market.components.ItemsActivity;
import valsarix.market.components.MyOrdersActivity;
import valsarix.market.components.OrderCreateActivity;
import valsarix.market.components.OrderInfoActivity;
import valsarix.market.components.UserInfoActivity;
import valsarix.market.components.VerificationActivity;
import valsarix.market.components.auth.AuthorizeActivity;
import valsarix.market.components.settings.SettingsActivity;
import valsarix.market.dao.DucatStat;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.SharedPreferencesHelper;

public class ActionHelper {



    /**
     * Intent extra key for the model object handed to a started screen; startOrderCreateActivity
     * writes the same literal "OBJECT" directly, so the two must stay equal.
     */
    public static final String OBJECT_KEY = "OBJECT";
    /**
     * Extra key for the price that travels with a DucatStat to DucatsInfoActivity.
     */
    public static final String ADDITIONAL_DATA_KEY = "ADDITIONAL_DATA";
    public static final String ORDER_KEY = "ORDER";
    public static final String USER_KEY = "USER";



    /**
     * Long preference holding the ad prompt's state: 0 means never seen, a positive value is the
     * time in milliseconds it was first seen, -1 means shown once, -2 means finished.
     */
    public static final String AD_DISABLE_DIALOG_KEY = "AD_DISABLE_DIALOG_UPDATE_2";
    public static final String APOLOGIZE_DIALOG_KEY = "APOLOGIZE_DIALOG";
    public static final String FOR_UKRAINE_KEY = "FOR_UKRAINE";
    /**
     * Int preference holding the version code whose release notes were last dismissed.
     */
    public static final String R_N_DIALOG_APP_VERSION_CODE_KEY = "R_N_DIALOG_APP_VERSION_CODE";
    /**
     * Long counter that showReviewGooglePlayDialog bumps on every call, including calls that
     * return early.
     */
    public static final String REVIEW_DIALOG_ENTER_COUNT_KEY = "REVIEW_DIALOG_ENTER_COUNT";
    /**
     * Boolean that is set once the review prompt is dismissed; when true, the prompt is never
     * built again.
     */
    public static final String REVIEW_DIALOG_KEY = "REVIEW_DIALOG";

    /**
     * Shared starting point for every MaterialDialog here, so they all use the light theme;
     * callers add title, content and buttons.
     */
    public static MaterialDialog.Builder createMaterialDialogBuilder(Context context){
        return new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT);
    }

    /**
     * Walks the state kept under AD_DISABLE_DIALOG_KEY one step per shown dialog, and returns at
     * once for premium users or the finished state.
     */
    public static void showAdDisableDialog(final Activity activity){
        final BillingManager billingManager = BillingManager.getInstance(activity);
        long storedValue = SharedPreferencesHelper.getDefault(activity).getLong(AD_DISABLE_DIALOG_KEY, 0);
        long nextValue;
        if(billingManager.isPremiumUpgraded()){
            return;
        } else if(storedValue == -2){
            return;
        } else if(storedValue == 0){
            // The first call only records the current time and shows nothing, which starts the
            // two-day wait.
            SharedPreferencesHelper.getDefault(activity).edit().putLong(AD_DISABLE_DIALOG_KEY, System.currentTimeMillis()).apply();
            return;
        } else if(storedValue == -1){
            // Shown for the second time: never show again after this
            nextValue = -2;
        } else {
            // A stored timestamp means the dialog has not been shown yet; after this showing the
            // state becomes -1.
            nextValue = -1;
        }
        // A timestamp shows the dialog only after two full days. Example: stored at T, a call at
        // T+1 day shows nothing and keeps T; a call at T+3 days shows it, and dismissal stores -1.
        // The next call then shows it regardless of time, and dismissal stores -2.
        if(System.currentTimeMillis() - storedValue > TimeUnit.DAYS.toMillis(2) || storedValue == -1){
            final long finalNextValue = nextValue;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_no_ads, null);
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogTransparentTheme)
                    .setView(dialogView)
                    .setOnDismissListener(dismissedDialog -> {
                        // The state advances on any dismissal, whether from either button or from
                        // a back press, so a user who closes the dialog without choosing still
                        // moves to the next step.
                        SharedPreferencesHelper.getDefault(activity).edit().putLong(AD_DISABLE_DIALOG_KEY, finalNextValue).apply();
                    })
                    .show();
            GoogleAnalyticsHelper.sendAction("ad_disable_dialog:show");
            dialogView.findViewById(R.id.btn_positive).setOnClickListener(view -> {
                // The billing flow starts before dismissal; the dismiss listener then stores the
                // next state as usual.
                billingManager.launchBillingFlowAds(activity);
                dialog.dismiss();
                GoogleAnalyticsHelper.sendAction("ad_disable_dialog:positive");
            });
            dialogView.findViewById(R.id.btn_negative).setOnClickListener(view -> {
                dialog.dismiss();
                GoogleAnalyticsHelper.sendAction("ad_disable_dialog:negative");
            });
        }
    }

    public static void showApologizeDialog(final Context context){
        if(SharedPreferencesHelper.getDefault(context).getBoolean(APOLOGIZE_DIALOG_KEY)){
            return;
        }
    }

    /**
     * Shows the sign-up explanation with one relabelled button; the listener, when given, is told
     * only about the positive choice.
     */
    public static void showAuthorizeInfoDialog(@NonNull final Context context, final OnDialogChooseListener onDialogChooseListener){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_autch_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTransparentTheme)
                .setView(dialogView)
                .show();
        ((TextView)dialogView.findViewById(R.id.textInfo)).setText(R.string.signup_info);
        Button btnPositive = dialogView.findViewById(R.id.btn_positive);
        btnPositive.setText(R.string.signup);
        btnPositive.setOnClickListener(view -> {
            // The listener is optional, so a null one just dismisses the dialog and logs the
            // action.
            if(onDialogChooseListener != null) onDialogChooseListener.onPositive();
            dialog.dismiss();
            GoogleAnalyticsHelper.sendAction("auth_info_dialog:positive");
        });
    }

    /**
     * Yes runs the given callback; no callback is attached to the No button.
     */
    public static MaterialDialog showConfirmDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback){
        return createMaterialDialogBuilder(context)
                .title(R.string.confirm_action)
                .positiveColorRes(R.color.bg_action)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * An empty or null description leaves the dialog with a title only; otherwise the description
     * is parsed as HTML so its markup renders as formatted text.
     */
    public static MaterialDialog showDescriptionDialog(Context context, Item item){
        MaterialDialog.Builder alertDialogBuilder = createMaterialDialogBuilder(context)
                .title(R.string.description);
        if(!TextUtils.isEmpty(item.getDescription())){
            alertDialogBuilder.content(Html.fromHtml(item.getDescription()));
        }
        return alertDialogBuilder.show();
    }

    /**
     * Shown until first dismissed; the flag is written by the dismiss listener, so closing without
     * pressing the button also stops it from returning.
     */
    public static void showForUkraineDialog(final Context context){
        if(SharedPreferencesHelper.getDefault(context).getBoolean(FOR_UKRAINE_KEY)){
            return;
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_forukraine, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTransparentTheme)
                .setView(dialogView)
                .setOnDismissListener(dismissedDialog -> {
                    SharedPreferencesHelper.getDefault(context).edit().putBoolean(FOR_UKRAINE_KEY, true).apply();
                })
                .show();
        dialogView.findViewById(R.id.btn_positive).setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.patreon.com/ForUkraine"));
            // The external link is opened before this dialog is dismissed.
            context.startActivity(i);
            dialog.dismiss();
        });
    }

    public static void showPlatformsDialog(Context context){
        // Offered only when neither a stored platform nor a logged-in user exists; this method
        // itself stores nothing.
        if(SharedPreferencesHelper.getDefault(context).getString(SharedPreferencesHelper.PLATFORM_KEY, null) == null && AppDataManager.getMyUser() == null){
            List<String> items = Arrays.asList(App.getContext().getResources().getStringArray(R.array.platforms));
            createMaterialDialogBuilder(context)
                    .titleGravity(GravityEnum.CENTER)
                    .title(R.string.platform)
                    .itemsGravity(GravityEnum.CENTER)
                    .items(items)
                    .itemsCallback((dialog, itemView, which, text) -> {
                        // The chosen label is lowercased before being passed on, so the platform
                        // labels in the resources must lowercase to the values AppDataManager
                        // expects.
                        AppDataManager.changePlatform(text.toString().toLowerCase());
                    })
                    .show();
        }
    }

    public static void showReleaseNotesDialog(Context context){
        String version = "v1.8.9";
        // Must match the version code this build is compared against; App.VERSION_CODE_CURRENT
        // holds the same number.
        int versionCode = 1008009;
        // The notes appear once per version code. A different stored code, including none, shows
        // them, and dismissal records this code.
        if(SharedPreferencesHelper.getDefault(context).getInt(R_N_DIALOG_APP_VERSION_CODE_KEY) != versionCode){
            createMaterialDialogBuilder(context)
                    .title(context.getString(R.string.release_notes, version))
                    .content(R.string.release_notes_desc)
                    .positiveText(android.R.string.ok)
                    .dismissListener(dialog -> {
                        SharedPreferencesHelper.getDefault(context).edit().putInt(R_N_DIALOG_APP_VERSION_CODE_KEY, versionCode).apply();
                    })
                    .show();
        }
    }

    public static void showReviewGooglePlayDialog(final Context context){
        // The counter is read first and incremented right away, so the checks below use the value
        // from before this call. Example: the first call reads 0 and stores 1, and the eighth call
        // reads 7, which is the earliest value that passes the count check.
        long count = SharedPreferencesHelper.getDefault(context).getLong(REVIEW_DIALOG_ENTER_COUNT_KEY, 0);
        SharedPreferencesHelper.getDefault(context).edit().putLong(REVIEW_DIALOG_ENTER_COUNT_KEY, count + 1).apply();
        // If the package info lookup fails, this stays 0, and the three-day age check then always
        // passes.
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns early when the prompt was already dismissed, when the app was installed three
        // days ago or less, or when fewer than seven earlier calls have been counted.
        if(SharedPreferencesHelper.getDefault(context).getBoolean(REVIEW_DIALOG_KEY)){
            return;
        } else if(System.currentTimeMillis() - firstInstallTime <= TimeUnit.DAYS.toMillis(3)){
            return;
        } else if(count < 7){
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_review, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTransparentTheme)
                .setView(dialogView)
                .setOnDismissListener(dismissedDialog -> {
                    // Dismissal by any route sets the done flag.
                    SharedPreferencesHelper.getDefault(context).edit().putBoolean(REVIEW_DIALOG_KEY, true).apply();
                })
                .show();
        dialogView.findViewById(R.id.btn_positive).setOnClickListener(view -> {
            createMaterialDialogBuilder(context)
                    .title(R.string.leave_review)
                    .buttonsGravity(GravityEnum.CENTER)
                    .positiveText(android.R.string.ok)
                    .negativeText(R.string.later)
                    .onPositive((reviewDialog, which) -> {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=valsarix.market"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .onNegative((reviewDialog, which) -> {
                        // Choosing later resets the call counter to -14, from which the counting
                        // above resumes.
                        SharedPreferencesHelper.getDefault(context).edit().putLong(REVIEW_DIALOG_ENTER_COUNT_KEY, -14).apply();
                    })
                    .show();
            // The follow-up dialog is shown before this one is dismissed, so the dismiss listener
            // still marks the prompt as done.
            dialog.dismiss();
            GoogleAnalyticsHelper.sendAction("review_dialog:positive");
        });
        dialogView.findViewById(R.id.btn_negative).setOnClickListener(view -> {
            dialog.dismiss();
            GoogleAnalyticsHelper.sendAction("review_dialog:negative");
        });
    }

    /**
     * The title doubles as the preference key, so each distinct title is shown once. Two screens
     * sharing a title share the flag, and a title that changes with language counts as a new key.
     */
    public static void showScreenInfoDialog(Context context, String title, String content){
        if(!SharedPreferencesHelper.getDefault(context).getBoolean(title)){
            createMaterialDialogBuilder(context)
                    .title(title)
                    .content(content)
                    .positiveText(android.R.string.ok)
                    .dismissListener(dialog -> {
                        SharedPreferencesHelper.getDefault(context).edit().putBoolean(title, true).apply();
                    })
                    .show();
        }
    }

    /**
     * Same layout as showAuthorizeInfoDialog, but with the social sign-up text and an OK button.
     */
    public static void showSocialAuthorizeInfoDialog(@NonNull final Context context, final OnDialogChooseListener onDialogChooseListener){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_autch_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTransparentTheme)
                .setView(dialogView)
                .show();
        ((TextView)dialogView.findViewById(R.id.textInfo)).setText(R.string.social_signup_info);
        Button btnPositive = dialogView.findViewById(R.id.btn_positive);
        btnPositive.setText(android.R.string.ok);
        btnPositive.setOnClickListener(view -> {
            if(onDialogChooseListener != null) onDialogChooseListener.onPositive();
            dialog.dismiss();
            GoogleAnalyticsHelper.sendAction("social_auth_info_dialog:positive");
        });
    }

    public static void startAuthorizeActivity(Context context){
        context.startActivity(new Intent(context, AuthorizeActivity.class));
    }

    /**
     * Passes the screen title and the back-on-item-click flag under the literal keys "title" and
     * "back_on_item_click", alongside the order under OBJECT_KEY.
     */
    public static void startInfoActivity(Context context, Order order, String screenTitle, boolean backOnItemClick){
        Intent openActivityIntent = new Intent(context, OrderInfoActivity.class);
        openActivityIntent.putExtra("title", screenTitle);
        openActivityIntent.putExtra("back_on_item_click", backOnItemClick);
        openActivityIntent.putExtra(OBJECT_KEY, order);
        context.startActivity(openActivityIntent);
    }

    public static void startItemsActivity(Context context) {
        startItemsActivity(context, false);
    }

    public static void startMyOrdersActivity(Context context){
        context.startActivity(new Intent(context, MyOrdersActivity.class));
    }

    public static void startOrderCreateActivity(Context context, Order order){
        // An unauthorized user is sent on to sign-in through startVerificationActivity. An
        // authorized but unconfirmed user is sent to verification. Only a confirmed user reaches
        // order creation.
        if(!AppRest.isUserAuthorized() || !AppDataManager.isMyUserConfirmed()){
            ActionHelper.startVerificationActivity(context);
        } else {
            Intent openActivityIntent = new Intent(context, OrderCreateActivity.class);
            openActivityIntent.putExtra("OBJECT", order);
            context.startActivity(openActivityIntent);
        }
    }

    public static void startSettingsActivity(Context context){
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Verification needs a signed-in user, so anyone not authorized is sent to sign-in instead.
     */
    public static void startVerificationActivity(Context context){
        if(!AppRest.isUserAuthorized()){
            ActionHelper.startAuthorizeActivity(context);
        } else {
            context.startActivity(new Intent(context, VerificationActivity.class));
        }
    }

    /**
     * The list screen receives the "is_selectable" flag, which is false when the one-argument
     * overload is used.
     */
    public static void startItemsActivity(Context context, boolean isSelectable){
        Intent intent = new Intent(context, ItemsActivity.class);
        intent.putExtra("is_selectable", isSelectable);
        context.startActivity(intent);
    }

    public static void startInfoActivity(Context context, User user){
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(OBJECT_KEY, user);
        context.startActivity(intent);
    }

    public static void startInfoActivity(Context context, Item item){
        Intent intent = new Intent(context, ItemInfoActivity.class);
        intent.putExtra(OBJECT_KEY, item);
        context.startActivity(intent);
    }

    /**
     * The price is sent as a double under ADDITIONAL_DATA_KEY next to the stat object.
     */
    public static void startInfoActivity(Context context, DucatStat ducatStat, double price){
        Intent intent = new Intent(context, DucatsInfoActivity.class);
        intent.putExtra(OBJECT_KEY, ducatStat);
        intent.putExtra(ADDITIONAL_DATA_KEY, price);
        context.startActivity(intent);
    }




    /**
     * Callback for the sign-up info dialogs; in this class only onPositive is called, and only
     * when the listener is non-null.
     */
    public interface OnDialogChooseListener {

        void onPositive();

        void onNegative();

    }



}
