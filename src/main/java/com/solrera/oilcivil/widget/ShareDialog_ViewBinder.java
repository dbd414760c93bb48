package com.solrera.oilcivil.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the view bindings for ShareDialog.
 */
public final class ShareDialog_ViewBinder implements ViewBinder<ShareDialog> {
    @Override
    public Unbinder bind(Finder finder, ShareDialog target, Object source) {
        return bindDialog(finder, target, source);
    }

    /**
     * The returned unbinder comes from ShareDialog_Unbinder.
     */
    public Unbinder bindDialog(Finder finder, ShareDialog target, Object source) {
        return new ShareDialog_Unbinder<>(target, finder, source);
    }
}
