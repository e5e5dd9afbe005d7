package com.commonsware.cwac.pager.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cwac pager library's fragment pager over a changeable list of pages (its
 * fork's short names: b(descriptor) makes a page's fragment, a(tag) is a page's position or -1,
 * c(descriptor) appends a page, c(position) is the page's fragment if made). Each page's
 * fragment is kept under its descriptor's tag and detached, not destroyed, when it leaves.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<PageDescriptor> pages;
    private FragmentTransaction transaction;
    private Fragment primary;

    public ArrayPagerAdapter(FragmentManager fragmentManager, List<PageDescriptor> pages) {
        this.fragmentManager = fragmentManager;
        this.pages = new ArrayList<>(pages);
    }

    protected abstract Fragment b(PageDescriptor descriptor);

    public int a(String tag) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).a().equals(tag)) return i;
        }
        return -1;
    }

    public void c(PageDescriptor descriptor) {
        pages.add(descriptor);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public T c(int position) {
        return (T) fragmentManager.findFragmentByTag(pages.get(position).a());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PageDescriptor page = pages.get(position);
        return page instanceof SimplePageDescriptor ? ((SimplePageDescriptor) page).getTitle() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        String tag = pages.get(position).a();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = b(pages.get(position));
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        int position = fragment.getTag() == null ? -1 : a(fragment.getTag());
        return position < 0 ? POSITION_NONE : position;
    }
}
