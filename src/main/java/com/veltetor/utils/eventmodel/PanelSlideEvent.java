/*
 * Carries a sliding up panel's state to subscribers; the slideOffset field holds a PanelState
 * value, not a numeric offset.
 */
package com.veltetor.utils.eventmodel;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelSlideEvent {
    public SlidingUpPanelLayout.PanelState slideOffset;

    public PanelSlideEvent(SlidingUpPanelLayout.PanelState slideOffset) {
        this.slideOffset = slideOffset;
    }
}
