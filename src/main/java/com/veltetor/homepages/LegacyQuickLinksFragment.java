/*
 * Shows one page of quick links from a list handed in at creation. newInstance stores the list
 * with Parceler in the arguments; onCreateView binds the layout and creates a NavSitesController
 * over it, and onActivityCreated unwraps the list and feeds it to that controller. The parent
 * fragment must be a HomePageMainFragment, which the layout receives at creation and again through
 * bindToHomePage.
 */
package com.veltetor.homepages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSitesLayout;

import java.util.List;

import org.parceler.Parcels;

/**
 * Quick link in 直达.
 */
public class LegacyQuickLinksFragment extends BaseFragment {
    /**
     * The list is wrapped under the 'list' key, which onActivityCreated reads back.
     */
    public static LegacyQuickLinksFragment newInstance(List<NavSite> list) {
        LegacyQuickLinksFragment fragment = new LegacyQuickLinksFragment();
        Bundle args = new Bundle();
        args.putParcelable("list", Parcels.wrap(list));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        setPageName(LegacyQuickLinksFragment.class.getSimpleName());
        super.onResume();
    }

    private NavSitesController presenter;

    @Bind(R.id.recommend_layout)
    NavSitesLayout mRecommendSitesView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_sites, container, false);
        ButterKnife.bind(this, view);
        // The cast requires this fragment to be a child of a HomePageMainFragment.
        mRecommendSitesView.setHomePageMainFragment((HomePageMainFragment) getParentFragment());
        // Starts with the night mode in effect now; later changes reach it through applyNightMode.
        presenter = new NavSitesController(LegacyQuickLinksFragment.this, mRecommendSitesView, mNightMode);
        mRecommendSitesView.setTag(R.id.RecommendSitesView, 1);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavSitesEnvelop envelop = new NavSitesEnvelop();
        // The list is put back into an envelope because the controller's bindData takes a
        // NavSitesEnvelop.
        envelop.data = (List<NavSite>) Parcels.unwrap(getArguments().getParcelable("list"));
        presenter.bindData(envelop);
        mRecommendSitesView.resetItemBackground();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller and drops it, so applyNightMode does nothing after this.
        mRecommendSitesView = null;
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
    }

    @Override
    public void applyNightMode(Boolean nightMode) {
        super.applyNightMode(nightMode);
        if (presenter != null) {
            presenter.setNightMode(nightMode);
        }
    }

    /**
     * Works only while the view is bound, between onCreateView and onDestroyView.
     */
    public void bindToHomePage(HomePageMainFragment homePage) {
        mRecommendSitesView.bindFragment(homePage, presenter);
    }
}
