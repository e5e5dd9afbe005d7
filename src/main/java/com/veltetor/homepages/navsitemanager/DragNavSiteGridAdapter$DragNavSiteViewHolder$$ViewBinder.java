/*
 * Binds a DragNavSiteViewHolder to one nav site cell: bind looks up the image, title and remove
 * button by id in source and stores them on the holder, and unbind sets the same three fields back
 * to null.
 */
package com.veltetor.homepages.navsitemanager;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class DragNavSiteGridAdapter$DragNavSiteViewHolder$$ViewBinder<T extends DragNavSiteGridAdapter.DragNavSiteViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when source has no view with the id, so the cell layout must hold
        // all three ids.
        target.image = finder.castView((View) finder.findRequiredView(source, R.id.nav_site_img, "field 'image'"), R.id.nav_site_img, "field 'image'");
        target.titleText = finder.castView((View) finder.findRequiredView(source, R.id.nav_site_title, "field 'titleText'"), R.id.nav_site_title, "field 'titleText'");
        target.removeImg = finder.castView((View) finder.findRequiredView(source, R.id.nav_site_remove_btn, "field 'removeImg'"), R.id.nav_site_remove_btn, "field 'removeImg'");
    }

    @Override public void unbind(T target) {
        target.image = null;
        target.titleText = null;
        target.removeImg = null;
    }
}
