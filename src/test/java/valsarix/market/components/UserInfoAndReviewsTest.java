/*
 * Drives the user profile screen against the stub server. `open` starts the screen through
 * ActionHelper from a blank host activity and waits until the tab counts render. `text` flattens
 * the view tree into one bar-separated string, and `click` reports where a button led. The tests
 * cover another user's profile with its review buttons, share, contacts and links, the signed-in
 * user's own deal totals, and editing, deleting and resending one's own review. `marlowsReviews`
 * reads reviews through the REST layer to check what the server stored.
 */
package valsarix.market.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StartApp;
import valsarix.market.*;
import valsarix.market.dao.*;
import valsarix.market.rest.AppRest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoAndReviewsTest extends MarketTestCase {
    private UserInfoActivity screen;
    private Intent next;

    /**
     * Waits for a tab label and an opening bracket of a count, because the counts arrive
     * asynchronously. The returned text is what the caller asserts on.
     */
    private String open(User user) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionHelper.startInfoActivity(host, user);
        screen = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        settle(() -> text().contains("[tab] S") && text().contains("("));
        return text();
    }

    private User marlow() {
        User marlow = new User();
        marlow.setId("us-02");
        marlow.setName("marlow");
        return marlow;
    }

    private String text() {
        // Each newline plus the indent after it becomes a single bar, so nested views read as a
        // flat sequence such as "Orders|3|Rating|2|".
        return StartApp.screenText(screen.getWindow().getDecorView(), "").replaceAll("\n *", "|");
    }

    /**
     * Keeps the started intent in `next` so a test can open that screen afterwards. An intent with
     * no component, as the share one, yields its EXTRA_TEXT. Others yield the short class name
     * followed by REVIEW_TYPE, which is 0 when absent, e.g. ".components.ReviewsActivity-1".
     */
    private String click(int id) {
        screen.findViewById(id).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        return next.getComponent() == null ? next.getStringExtra(Intent.EXTRA_TEXT)
                : next.getComponent().getShortClassName() + next.getIntExtra("REVIEW_TYPE", 0);
    }


    /**
     * Passes null as the error callback and settles until the list arrives. Each review becomes
     * sender name, reputation, text and ';', so "quill1Fair price.;" is quill with reputation 1.
     */
    private static String marlowsReviews() {
        AtomicReference<List<Review>> got = new AtomicReference<>();
        AppRest.requestUserReviews("marlow", got::set, null);
        settle(() -> got.get() != null);
        StringBuilder out = new StringBuilder();
        for (Review review : got.get()) out.append(review.getSender().getName()).append(review.getReputation()).append(review.getText()).append(';');
        return out.toString();
    }

    @Test
    public void otherUserShowsOrdersContactShareAndReviews() {
        String shown = open(marlow());
        assertTrue(shown, shown.contains("In game|Orders|3|Rating|2|Like|Dislike|Share|[tab] Sell(3)|[tab] Buy(0)|"));
        // Signed out, like leads to the sign-in screen with no REVIEW_TYPE extra, hence the
        // trailing 0. Once signed in, dislike opens ReviewsActivity with type -1.
        assertEquals(".components.auth.AuthorizeActivity0", click(R.id.btn_like));
        signInAs("kestrel");
        assertEquals(".components.ReviewsActivity-1", click(R.id.btn_dislike));
        assertEquals("https://valsarix.market/profile/marlow", click(R.id.share));
        Toolbar bar = screen.findViewById(R.id.tool_bar);
        assertEquals("Add to contacts", bar.getMenu().findItem(R.id.action_contact).getTitle());
        RoboMenuItem contact = new RoboMenuItem(R.id.action_contact);
        // Passing a fake item to onOptionsItemSelected lets the test read the title the screen
        // sets on it after the toggle.
        screen.onOptionsItemSelected(contact);
        assertEquals("Remove from contacts", contact.getTitle());
        assertEquals("Added", ShadowToast.getTextOfLatestToast());

        // A profile link delivered to the running screen switches it to another user, whose single
        // sell order then fills the list.
        screen.onNewIntent(link("tessaly"));
        assertTrue(settle(() -> text().contains("[tab] Sell(1)")));
        assertEquals(1, rows());
        // For an unknown user, the share button starts nothing.
        screen = Robolectric.buildActivity(UserInfoActivity.class, link("nobody")).setup().get();
        screen.findViewById(R.id.share).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static Intent link(String name) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/profile/" + name));
    }

    private int rows() {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void ownUserShowsDealTotalsWithoutReviewButtons() {
        signInAs("kestrel");
        String shown = open(AppDataManager.getMyUser());
        // The own profile shows platinum totals and Sold/Bought tabs instead of a rating and
        // review buttons.
        assertTrue(shown, shown.contains("Orders|3|Platinum received|55|Platinum spent|105|[tab] Sold(1)|[tab] Bought(1)|"));
        boolean[] closed = {false};
        // Closing an order through the REST layer and then reopening the profile by link must
        // raise Sold from 1 to 2.
        AppRest.requestOrderClose("or-01", order -> closed[0] = true, null);
        settle(() -> closed[0]);
        screen.onNewIntent(link("kestrel"));
        assertTrue(settle(() -> text().contains("[tab] Sold(2)")));
        assertEquals(1, rows());
    }

    @Test
    public void ownReviewIsChangedDeletedAndSentAgain() {
        signInAs("kestrel");
        open(marlow());
        click(R.id.btn_like);
        // Opens the review screen from the intent the like button started. `myReview` fills once
        // the user's existing review loads, its text prefills the input, and the type switch is
        // locked.
        ReviewsActivity reviews = Robolectric.buildActivity(ReviewsActivity.class, next).setup().get();
        settle(() -> reviews.myReview != null);
        assertEquals(1, reviews.reviewsAdapter.getItemCount());
        assertEquals("Quick and friendly trade.", reviews.messageInput.getText().toString());
        assertFalse(reviews.reviewTypeSwitch.isEnabled());

        reviews.messageInput.setText("Still fine.");
        reviews.findViewById(R.id.send).performClick();
        settle(() -> "Added".equals(ShadowToast.getTextOfLatestToast()));
        // Sending while a review exists updates it in place: kestrel's entry keeps reputation 1
        // and carries the new text.
        assertEquals("quill1Fair price.;kestrel1Still fine.;", marlowsReviews());

        // After delete, `myReview` clears, the delete button hides and only quill's review remains
        // on the server.
        reviews.deleteButton.performClick();
        settle(() -> reviews.myReview == null);
        assertEquals("Removed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, reviews.deleteButton.getVisibility());
        assertEquals("quill1Fair price.;", marlowsReviews());

        // With the switch checked, the new review goes out as negative (reputation -1). The test
        // waits until the server gave it an id, and it then lists before quill's.
        reviews.reviewTypeSwitch.setChecked(true);
        reviews.messageInput.setText("Late.");
        reviews.findViewById(R.id.send).performClick();
        settle(() -> reviews.myReview != null && reviews.myReview.getId() != null);
        assertEquals("kestrel-1Late.;quill1Fair price.;", marlowsReviews());
    }
}
