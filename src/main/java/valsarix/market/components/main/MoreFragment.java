/*
 * Builds the "More" tab of the main activity. A signed-in user sees their avatar, name, online
 * status and platform, while a guest sees a sign-in button, and both get links to the library,
 * settings, contact and ad removal. onViewCreated builds the whole screen from the current
 * session, and the authorization and profile bus handlers call it again, so login and profile
 * changes redraw the screen in place. The fragment listens on the bus from onCreate until
 * onDestroy. Avatar picks go through the crop activity, whose result returns to onActivityResult
 * and is uploaded.
 */
package valsarix.market.components.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import valsarix.market.ActionHelper;
import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.BillingManager;
import valsarix.market.R;
import valsarix.market.bus.AuthorizationEvent;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.PlatformChangedEvent;
import valsarix.market.bus.ProfileChangedEvent;
import valsarix.market.bus.UnreadMessagesCountEvent;
import valsarix.market.components.BaseFragment;
import valsarix.market.components.services.OnlineKeeperService;
import valsarix.market.dao.User;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.ToastH;
import valsarix.market.utils.UiUtils;

public class MoreFragment extends BaseFragment {

    /**
     * These views are fields because bus handlers update them after the view is built;
     * onViewCreated looks them up again on each run.
     */
    public TextView platformText;
    public TextView unreadCounter;
    /**
     * Assigned only when a user is authorized and their user object is loaded.
     */
    public ImageView avatarImage;
    public View disableAdsButton;

    /**
     * Created once in onCreate for users who are authorized and confirmed, and null otherwise;
     * later authorization events do not create it. Every use checks for null.
     */
    public TourGuideDecorator tourGuide;

    public MoreFragment() {
        super(R.layout.fragment_more, 0, R.string.more);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Registering here rather than in onViewCreated keeps the fragment subscribed across view
        // rebuilds; onDestroy undoes it.
        BusProvider.register(this);

        if (AppRest.isUserAuthorized()) {
           if (AppDataManager.isMyUserConfirmed()) {
               // We are authorized and confirmed
               tourGuide = new TourGuideDecorator("TOURGUIDE_MORE_FRAGMENT");
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onAuthorize(AuthorizationEvent authorizationEvent) {
        // Rebinds every view and listener from the current login state, so the screen follows the
        // new session. The null bundle means there is no saved state to restore. Without a view
        // there is nothing to rebind; the next onViewCreated reads the new state.
        if (getView() != null) onViewCreated(getView(), null);
    }

    @Subscribe
    public void onPlatformChanged(PlatformChangedEvent platformChangedEvent){
        // The event carries the new platform name, which replaces the label text directly.
        platformText.setText(platformChangedEvent.platformNew);
    }

    @Subscribe
    public void onUnreadMessagesCountChanged(UnreadMessagesCountEvent unreadCountEvent){
        int count = unreadCountEvent.count;
        // A count of 3 shows the badge with "3"; zero or a negative count hides it and leaves its
        // old text in place.
        if(count > 0){
            unreadCounter.setText(String.valueOf(count));
            unreadCounter.setVisibility(View.VISIBLE);
        }else{
            unreadCounter.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onProfileChangedEvent(ProfileChangedEvent profileChangedEvent) {
        // Profile fields have changed, so rebuild the screen
        if (getView() != null) onViewCreated(getView(), null);
    }

    /**
     * Can run many times on the same view, since the bus handlers call it with a null bundle. Each
     * listener is set with a setter, so a repeat call replaces listeners rather than adding more.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        platformText = view.findViewById(R.id.platform);

        View authButton = view.findViewById(R.id.btn_auth);
        View profileInfo = view.findViewById(R.id.user_info);
        View myOrdersButton = view.findViewById(R.id.my_orders);
        View chatsButton = view.findViewById(R.id.chats);
        View verifyAccountButton = view.findViewById(R.id.verify_your_account);
        unreadCounter = view.findViewById(R.id.unread_msg_counter);

        // A user can be authorized before their user object is loaded; then the avatar, name and
        // status are skipped, but the platform and buttons are still set up.
        if (AppRest.isUserAuthorized()) {
            if (AppDataManager.getMyUser() != null) {
                avatarImage = view.findViewById(R.id.image);
                ImageLoader.getInstance().displayImage(AppDataManager.getMyUser().getIcon(), avatarImage, UiUtils.USER_IMAGE_OPTIONS);
                avatarImage.setOnClickListener(this::pickAvatar);
                ((TextView) view.findViewById(R.id.name)).setText(TextUtils.isEmpty(AppDataManager.getMyUser().getName()) ? getString(R.string.unknown_tenno) : AppDataManager.getMyUser().getName());
                profileInfo.setOnClickListener(this::openMyInfo);

                Spinner spinner = view.findViewById(R.id.spinner_status);
                // The stored status is used directly as the spinner position, so status values and
                // item order must match; with nothing stored, the offline status is selected.
                spinner.setSelection(SharedPreferencesHelper.getDefault(App.getContext()).getInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.OFFLINE_STATUS));

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The callback for the position already stored does nothing, including the
                        // one a spinner may fire after setSelection above. Only a real change is
                        // saved and sent to the service.
                        if (i != SharedPreferencesHelper.getDefault(App.getContext()).getInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.OFFLINE_STATUS)) {

                            // Launch tour-guide and send him forward
                            if (tourGuide != null) {
                                tourGuide.playNext(MoreFragment.this.getActivity());
                            }

                            // Saved before the service call, so the next callback compares against
                            // the new value.
                            SharedPreferencesHelper.getDefault(App.getContext()).edit().putInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, i).apply();
                            OnlineKeeperService.changeStatus(MoreFragment.this.getContext(), i);
                            // Any status other than offline counts as going online; choosing
                            // offline skips the request.
                            if (i != Utils.OFFLINE_STATUS) {
                                // When going online, ask to be excluded from battery optimizations
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Needs API 23 (M) or later; the "package:" URI names this app
                                    // so the system prompt is about it.
                                    startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                            Uri.parse("package:" + App.getContext().getPackageName())));
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
            }

            platformText.setText(AppDataManager.getPlatform(getActivity()));
            platformText.setOnClickListener(this::onPlatformClicked);

            authButton.setVisibility(View.GONE);
            profileInfo.setVisibility(View.VISIBLE);
            // Confirmed users get orders and chats; unconfirmed users see only the verify button.
            if (AppDataManager.isMyUserConfirmed()) {
               myOrdersButton.setVisibility(View.VISIBLE);
               chatsButton.setVisibility(View.VISIBLE);
               verifyAccountButton.setVisibility(View.GONE);
            } else {
               myOrdersButton.setVisibility(View.GONE);
               chatsButton.setVisibility(View.GONE);
               verifyAccountButton.setVisibility(View.VISIBLE);
            }

            ((MainActivity)getBaseFragmentActivity()).getRightDrawerDecorator().updateDataIfNeeded();

        } else {
            // Guest layout: only the sign-in button shows among the account controls.
            authButton.setVisibility(View.VISIBLE);
            authButton.setOnClickListener(this::openAuthorize);
            profileInfo.setVisibility(View.GONE);
            myOrdersButton.setVisibility(View.GONE);
            chatsButton.setVisibility(View.GONE);
            verifyAccountButton.setVisibility(View.GONE);
        }

        // These listeners are set on every run, even when their buttons are hidden.
        verifyAccountButton.setOnClickListener(this::openVerification);
        myOrdersButton.setOnClickListener(this::openMyOrders);
        chatsButton.setOnClickListener(this::openRightDrawer);
        view.findViewById(R.id.library).setOnClickListener(this::openLibrary);
        view.findViewById(R.id.statistics).setOnClickListener((v) -> {

        });
        view.findViewById(R.id.settings).setOnClickListener(this::openSettings);
        view.findViewById(R.id.contact_us).setOnClickListener(this::onContactClicked);

        // Handle disableAdsButton visibility
        disableAdsButton = view.findViewById(R.id.disable_ads);
        BillingManager billingManager = BillingManager.getInstance(getActivity());
        // The button is made visible and wired only when the premium upgrade is not owned; the
        // click starts the ads billing flow on the same manager.
        if (!billingManager.isPremiumUpgraded()) {
            disableAdsButton.setVisibility(View.VISIBLE);
            disableAdsButton.setOnClickListener((v) -> onDisableAdsClicked(billingManager, v));
        }

        view.findViewById(R.id.help_ukraine).setOnClickListener(this::showHelpUkraineDialog);

        if (tourGuide != null) {
            // Runs last, after every view on screen has been bound.
            tourGuide.playOn(getActivity());
        }
    }

    //<editor-fold desc="Listeners">

    private void onContactClicked(View v) {
        showContactDialog(v.getContext());
    }

    private void openSettings(View v) {
        ActionHelper.startSettingsActivity(getActivity());
    }

    /**
     * Opens the same settings screen as the settings button, but also advances the tour guide.
     */
    private void onPlatformClicked(View v) {
        // Launch tour-guide and send him forward
        if (tourGuide != null) {
            tourGuide.playNext(getActivity());
        }

        ActionHelper.startSettingsActivity(getActivity());
    }

    private void openMyInfo(View v) {
        // Launch tour-guide and send him forward
        if (tourGuide != null) {
            tourGuide.playNext(getActivity());
        }

        // Unconfirmed users still advance the guide but stay on this screen.
        if (AppDataManager.isMyUserConfirmed()) {
            ActionHelper.startInfoActivity(getActivity(), AppDataManager.getMyUser());
        }
    }

    private void openLibrary(View v) {
        ActionHelper.startItemsActivity(getActivity());
    }

    private void openAuthorize(View v) {
        ActionHelper.startAuthorizeActivity(getActivity());
    }

    private void openVerification(View v) {
        ActionHelper.startVerificationActivity(getActivity());
    }

    private void onDisableAdsClicked(BillingManager manager, View v) {
        manager.launchBillingFlowAds(getActivity());
    }

    private void openMyOrders(View v) {
        ActionHelper.startMyOrdersActivity(getActivity());
    }

    /**
     * Casts the host to MainActivity, so the fragment must live in that activity.
     */
    private void openRightDrawer(View v) {
        ((MainActivity)getActivity()).getRightDrawerDecorator().openDrawer();
    }

    //</editor-fold>

    //<editor-fold desc="Dialogs">

    public final void showContactDialog(Context context) {
        // Each contact item is read as a label, a space, then a link. For "Label value", indexOf
        // gives 5 and the substring is "value". With no space, indexOf is -1 and the whole text is
        // used. Item 0 opens as a viewable URI, item 1 as a mailto address in an app chooser, and
        // any other index does nothing.
        new MaterialDialog.Builder(context)
           .theme(Theme.LIGHT)
           .items(R.array.contact_us).itemsCallback((dialog, itemView, which, text) -> {
               int prefixPos = text.toString().indexOf(" ");
               String link = text.toString().substring(prefixPos + 1, text.length());
               switch (which) {
                   case 0:
                       context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                       break;
                   case 1:
                       context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", link, null)), "Send Email..."));
                       break;
               }
        }).show();
    }

    private void showHelpUkraineDialog(View viewButton) {
        // The positive button opens an external web page; the neutral button opens an email
        // chooser addressed to support.
        new MaterialDialog.Builder(viewButton.getContext())
                .theme(Theme.LIGHT)
                .title(R.string.help_ukraine)
                .positiveText(R.string.patreon)
                .positiveColorRes(R.color.btn_dark)
                .neutralText(R.string.contact_by_email)
                .onPositive((dialog, which) -> openPatreon(dialog, which))
                .onNeutral((dialog, which) -> sendSupportEmail(dialog, which))
                .show();
    }

    /**
     * The dialog and action arguments are unused; they exist only to match the button callback
     * shape.
     */
    private void openPatreon(MaterialDialog dialog, DialogAction which) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.patreon.com/examplecreator"));
        startActivity(i);
    }

    private void sendSupportEmail(MaterialDialog dialog, DialogAction which) {
        startActivity(Intent.createChooser(new Intent(
                Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null)), "Send Email..."));
    }

    //</editor-fold>

    //<editor-fold desc="Avatar">

    private void pickAvatar(View v) {

        // Launch tour-guide and send him forward
        if (tourGuide != null) {
            tourGuide.playNext(getActivity());
        }

        // Only confirmed users get the picker. The crop result is capped at 600 by 600 and saved
        // as PNG, and passing this fragment to start routes the result to onActivityResult.
        if (AppDataManager.isMyUserConfirmed()) {
            // Start picker
            CropImage.activity()
                    .setMaxCropResultSize(600, 600)
                    .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                    .start(getContext(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // A cancelled crop, which is neither OK nor the error code, ends silently with no
            // loading or message.
            if (resultCode == Activity.RESULT_OK) {
               startLoading();
               // The cropped image is uploaded from the local path of the result URI; loading
               // stays on screen until the upload callback runs.
               AppDataManager.uploadAvatar(new File(result.getUri().getPath()), (user) -> onAvatarUploaded(user));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                ToastH.show(R.string.went_wrong);
            }
        }
    }

    private void onAvatarUploaded(User user) {
        // Only ends the loading started before the upload; the returned user is not used here.
        stopLoading();
    }

    //</editor-fold>
}
