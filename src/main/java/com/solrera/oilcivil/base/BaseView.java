package com.solrera.oilcivil.base;

/**
 * The common root of the screen contracts that presenters and controllers report through.
 */
public interface BaseView {
}
