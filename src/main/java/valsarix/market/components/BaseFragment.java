package valsarix.market.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment with its layout, an optional menu (0 for none) and an optional title. The title goes
 * to the host's tool bar while the fragment is the visible one (a pager shows one of its pages at a
 * time), and the host's earlier title comes back when the fragment's view goes.
 */
public class BaseFragment extends Fragment {

    public final int layoutId;
    public final int menuId;
    public int titleId;
    public CharSequence title;

    public boolean titleShown = false;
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
        if (getUserVisibleHint()) {
            showTitle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            showTitle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (titleShown && getBaseFragmentActivity() != null) {
            getBaseFragmentActivity().setTitleText(previousTitle);
            titleShown = false;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (isResumed() && getUserVisibleHint()) {
            showTitle();
        }
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
        this.title = null;
        if (isResumed() && getUserVisibleHint()) {
            showTitle();
        }
    }

    public CharSequence getTitle() {
        if (title == null && titleId != 0 && getContext() != null) {
            return getString(titleId);
        }
        return title;
    }

    public final void showTitle() {
        CharSequence text = getTitle();
        BaseFragmentActivity activity = getBaseFragmentActivity();
        if (text != null && activity != null) {
            if (!titleShown) {
                previousTitle = activity.getTitleText();
                titleShown = true;
            }
            activity.setTitleText(text);
        }
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public void startLoading() {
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
