/*
 * Lists the reviews left for one user and, unless that user is the signed-in one, lets the
 * signed-in user write, resend or delete a single like or dislike review. The reviewed user comes
 * from the "USER" extra, and the activity finishes without it. Loaded reviews are scanned for one
 * whose sender name matches the signed-in user; that review becomes myReview, is taken out of the
 * list and drives the editor through updateReviewViews. Sending a review posts
 * OnUserDataChangedEvent for the reviewed user.
 */
package valsarix.market.components;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.adapters.ReviewsAdapter;
import valsarix.market.adapters.VerticalSpaceItemDecoration;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnUserDataChangedEvent;
import valsarix.market.dao.Review;
import valsarix.market.dao.User;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.ToastH;

public class ReviewsActivity extends BaseFragmentActivity {

    public static final String REVIEW_TYPE_KEY = "REVIEW_TYPE";

    /**
     * These are stored as a review's reputation; a checked switch means dislike.
     */
    public static final int LIKE_REVIEW = 1;
    public static final int DISLIKE_REVIEW = -1;

    public ReviewsAdapter reviewsAdapter;
    public RecyclerView reviewsList;

    public User reviewedUser = null;
    /**
     * Starts from the REVIEW_TYPE extra, then follows the switch and picks the editor background
     * color.
     */
    public int reviewType = LIKE_REVIEW;
    /**
     * The signed-in user's own review, or null when none is known; null means the editor shows a
     * fresh form.
     */
    public Review myReview = null;


    public View reviewBlock;
    public SwitchCompat reviewTypeSwitch;

    public View messageBlock;
    public EditText messageInput;

    public View deleteButton;

    private void onReviewTypeChanged(CompoundButton compoundButton, boolean isDislike) {
        reviewType = isDislike ? DISLIKE_REVIEW : LIKE_REVIEW;
        updateReviewViews();
    }

    private void onReviewDeleted(Review responseReview) {

        myReview = null;
        updateReviewViews();

        Toast.makeText(App.getContext(), R.string.removed, Toast.LENGTH_LONG).show();
    }

    private void onDeleteClick(View view) {
        // Reachable only while the delete button is visible, which updateReviewViews allows only
        // when myReview is set.
        AppRest.requestDeleteReview(reviewedUser.getName(), myReview, this::onReviewDeleted);
    }

    private void onReviewSent(Review responseReview) {

        myReview = responseReview;
        updateReviewViews();

        // Announces the reviewed user as changed so bus subscribers holding that user can redraw
        // it.
        BusProvider.post(new OnUserDataChangedEvent(reviewedUser));
        ToastH.show(R.string.added);
    }

    private void onSendClick(View view) {

        // An existing review object is reused and resent with the current switch state and text.
        if (myReview == null) {
            myReview = new Review();
        }
        myReview.setReputation(reviewTypeSwitch.isChecked() ? DISLIKE_REVIEW : LIKE_REVIEW);
        myReview.setText(messageInput.getText().toString());

        AppRest.requestSendReview(reviewedUser.getName(), myReview, this::onReviewSent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);

        setTitle(R.string.review);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            reviewedUser = extras.getParcelable("USER");
            reviewType = extras.getInt(REVIEW_TYPE_KEY, LIKE_REVIEW);
        }
        // Returning here also skips the view setup below, which reads the user's name.
        if (reviewedUser == null) {
            finish();
            return;
        }

        reviewsList = findViewById(R.id.list);
        reviewsList.setHasFixedSize(true);
        reviewsList.addItemDecoration(new VerticalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin)));

        reviewsList.setLayoutManager(new LinearLayoutManager(this));
        reviewsList.setAdapter(reviewsAdapter = new ReviewsAdapter(this, new ArrayList<>()));

        reviewBlock = findViewById(R.id.review);
        reviewTypeSwitch = findViewById(R.id.review_type);

        messageBlock = findViewById(R.id.message_block);
        deleteButton = findViewById(R.id.review_delete);
        messageInput = findViewById(R.id.message);

        // don't add reviews for myself
        if (AppDataManager.isMyUser(reviewedUser)) {
            reviewBlock.setVisibility(View.GONE);
            messageBlock.setVisibility(View.GONE);
        } else {

            reviewBlock.setVisibility(View.VISIBLE);
            messageBlock.setVisibility(View.VISIBLE);

            reviewTypeSwitch.setChecked(reviewType == DISLIKE_REVIEW);
            reviewTypeSwitch.setOnCheckedChangeListener(this::onReviewTypeChanged);

            deleteButton.setOnClickListener(this::onDeleteClick);
            findViewById(R.id.send).setOnClickListener(this::onSendClick);
        }

        // обновим блок отзыва
        if (!AppDataManager.isMyUser(reviewedUser)) {
            // Skipped for one's own profile because updateReviewViews would make the hidden review
            // and message blocks visible again.
            updateReviewViews();
        }

        startLoading();
        AppRest.requestUserReviews(reviewedUser.getName(), (List<Review> response) -> onReviewsLoaded(response), new BaseErrorListener());
    }

    public final void onReviewsLoaded(List<Review> reviewList) {

        stopLoading();

        if (AppDataManager.getMyUser() != null) {
            // find myReview from list
            for (Review review : reviewList) {

                // The own review is matched by sender name. The break is needed because removing
                // from the list during a for-each loop would fail on the next iteration.
                if (review.getSender() != null && AppDataManager.getMyUser().getName().equals(review.getSender().getName())) {
                    myReview = review;
                    reviewList.remove(review);
                    break;
                }
            }

            if (!AppDataManager.isMyUser(reviewedUser)) {
                updateReviewViews();
            }
        }

        reviewsAdapter.setData(reviewList);
        reviewsAdapter.notifyDataSetChanged();
    }

    /**
     * With no review, the form is fresh: the switch is editable and preset from reviewType, the
     * text is empty and there is no delete button. With an existing review, the switch shows and
     * locks its reputation and the text is prefilled. When setChecked changes the state it fires
     * onReviewTypeChanged, which updates reviewType and calls this method again; the second call
     * sets the same state, so the recursion stops.
     */
    public final void updateReviewViews() {
        if (myReview == null) {
            reviewTypeSwitch.setEnabled(true);
            reviewTypeSwitch.setChecked(reviewType == DISLIKE_REVIEW);

            messageInput.setText("");

            deleteButton.setVisibility(View.INVISIBLE);

        } else {
            reviewTypeSwitch.setChecked(myReview.getReputation() == DISLIKE_REVIEW);
            reviewTypeSwitch.setEnabled(false);

            messageInput.setText(myReview.getText());

            deleteButton.setVisibility(View.VISIBLE);
        }

        reviewBlock.setBackgroundResource(reviewType == DISLIKE_REVIEW ? R.color.bg_warning : R.color.tab_indicator);

        reviewBlock.setVisibility(View.VISIBLE);
        messageBlock.setVisibility(View.VISIBLE);
    }
}
