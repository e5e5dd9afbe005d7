package com.veltetor.utils.eventmodel;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * 首页新闻面板状态变化事件。
 */
public class PanelSlideEvent {
    public SlidingUpPanelLayout.PanelState slideOffset;

    public PanelSlideEvent(SlidingUpPanelLayout.PanelState slideOffset) {
        this.slideOffset = slideOffset;
    }
}
