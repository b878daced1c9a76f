/*
 * Login page of the main screen, holding a sign-in view and an embedded profiles page. setUserPage
 * switches between them by page number. The embedded ProfilesFragment also gets the menu
 * visibility and the default focus.
 */
package org.talvolio.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.horizonbeta.R;

import org.talvolio.android.fragment.profiles.ProfilesFragment;

/** The login page of the main screen: page 0 signs in, page 1 is the profile selection. */
public class BSUserFragment extends BaseFragment {
    /**
     * Created with this fragment and embedded as a child in onViewCreated, so it lives as long as
     * this page.
     */
    private final ProfilesFragment profilesFragment = new ProfilesFragment();
    private View signInPage;
    private View profilesPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bs_user, container, false);
        signInPage = view.findViewById(R.id.user_page_sign_in);
        profilesPage = view.findViewById(R.id.user_page_profiles);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // commitNow attaches the child at once rather than later, so later setUserPage or
        // focusDefaultView calls reach a fragment that is already added.
        getChildFragmentManager().beginTransaction().replace(R.id.user_page_profiles, profilesFragment).commitNow();
    }

    /**
     * Needs onCreateView to have run, since both page fields are set there. Any page other than 0
     * or 1 hides both views and hides the profiles menu.
     */
    public void setUserPage(int page) {
        signInPage.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        profilesPage.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        profilesFragment.setMenuVisibility(page == 1);
    }

    @Override
    public void focusDefaultView() {
        profilesFragment.focusDefaultView();
    }
}
