/*
 * Binder class that ButterKnife calls for MeFragment. bind only builds a MeFragment_Unbinder,
 * whose constructor does every view lookup and wires every listener.
 */
package com.solrera.oilcivil.ui.main.me;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MeFragment_ViewBinder implements ViewBinder<MeFragment> {
    @Override
    public Unbinder bind(Finder finder, MeFragment target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, MeFragment target, Object source) {
        return new MeFragment_Unbinder<>(target, finder, source);
    }
}
