/*
 * Base for the app's fragments: it inflates layoutId, and it inflates menuId into the options menu
 * when menuId is not 0. Whenever isShown holds, it pushes its title to the host
 * BaseFragmentActivity's tool bar; onResume, setUserVisibleHint and setTitle all check isShown
 * before calling showTitle. A fragment placed in R.id.fragment_container saves the tool bar title
 * it replaces and gives it back in onDestroyView. The host must be a BaseFragmentActivity.
 */
package valsarix.market.components;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import valsarix.market.R;

/**
 * A fragment with its layout, an optional menu (0 for none) and an optional title. The title goes
 * to the host's tool bar while the fragment is the one shown (a pager shows one of its pages at a
 * time, and a fragment added over the content hides the rest).
 */
public class BaseFragment extends Fragment {

    public final int layoutId;
    public final int menuId;
    /**
     * Resource used only while title is null; 0 means none.
     */
    public int titleId;
    public CharSequence title;

    /**
     * Guards previousTitle so that the saved title is the one found before this fragment first
     * showed, not its own title from a later showTitle.
     */
    public boolean previousTitleKept = false;
    public CharSequence previousTitle;

    public BaseFragment(int layoutId, int menuId) {
        this(layoutId, menuId, 0);
    }

    public BaseFragment(int layoutId, int menuId, int titleId) {
        this.layoutId = layoutId;
        this.menuId = menuId;
        this.titleId = titleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the host would never call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(menuId != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menuId != 0) {
            inflater.inflate(menuId, menu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShown()) {
            showTitle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager calls this when a page becomes the current one; a resumed page then takes over
        // the tool bar title.
        if (isShown()) {
            showTitle();
        }
    }

    /**
     * A fragment that covered the content gives the tool bar back the title it found.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (previousTitleKept && getBaseFragmentActivity() != null) {
            getBaseFragmentActivity().setTitleText(previousTitle);
            previousTitleKept = false;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (isShown()) {
            showTitle();
        }
    }

    public CharSequence getTitle() {
        // title wins over titleId; without a context the resource cannot be read, and null is
        // returned, which showTitle ignores.
        if (title == null && titleId != 0 && getContext() != null) {
            return getString(titleId);
        }
        return title;
    }

    /**
     * Resumed, the visible page of a pager (other fragments always are), and not covered by a
     * fragment that addFragment put over the content.
     */
    public boolean isShown() {
        if (!isResumed() || !getUserVisibleHint() || getFragmentManager() == null) {
            return false;
        }
        // Any fragment in R.id.fragment_container covers the others: a pager page under it gets
        // false, and the covering fragment itself gets true.
        Fragment cover = getFragmentManager().findFragmentById(R.id.fragment_container);
        return cover == null || cover == this;
    }

    public final void showTitle() {
        CharSequence text = getTitle();
        BaseFragmentActivity activity = getBaseFragmentActivity();
        // An empty title leaves the one shown.
        if (TextUtils.isEmpty(text) || activity == null) {
            return;
        }
        // Only a fragment in the cover container saves the previous title. Example: the action bar
        // shows Orders, this fragment sets Chat, and onDestroyView sets Orders again.
        if (getId() == R.id.fragment_container && !previousTitleKept && activity.getSupportActionBar() != null) {
            previousTitle = activity.getSupportActionBar().getTitle();
            previousTitleKept = true;
        }
        activity.setTitleText(text);
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        // The cast throws ClassCastException if the host is another kind of activity; the result
        // is null before attach and after detach.
        return (BaseFragmentActivity) getActivity();
    }

    public void startLoading() {
        // Does nothing while detached, e.g. when a load finishes after the fragment has left its
        // activity.
        if (getBaseFragmentActivity() != null) {
            getBaseFragmentActivity().startLoading();
        }
    }

    public void stopLoading() {
        if (getBaseFragmentActivity() != null) {
            getBaseFragmentActivity().stopLoading();
        }
    }
}
