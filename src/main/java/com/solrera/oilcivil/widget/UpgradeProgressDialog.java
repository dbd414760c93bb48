/*
 * A progress dialog that shows a percentage in a LoadingProgressView and a message line in a
 * TextView. Setters called before onCreateView store their values in fields that onCreateView then
 * applies. After that, the setters write straight to the views. startAnimation and stopAnimation
 * act only once the view exists.
 */
package com.solrera.oilcivil.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solrera.oilcivil.R;

public class UpgradeProgressDialog extends DialogFragment {
    /**
     * Used until setProgress is called, so the dialog first shows 0%.
     */
    private String progressText = "0%";
    private LoadingProgressView loadingView;
    private LoadingProgressView.OnFinishListener animateListener;
    private TextView textView;
    private String text;

    public UpgradeProgressDialog() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_loading_progress, container, false);
        this.loadingView = (LoadingProgressView) view.findViewById(R.id.loadingView);
        // A listener set before the view existed is applied here. One set afterwards went straight
        // to the view in setAnimate.
        if (this.animateListener != null) {
            this.loadingView.setAnimate(this.animateListener);
        }

        this.loadingView.setText(this.progressText);
        this.textView = (TextView) view.findViewById(R.id.tvText);
        // If setText was never called, text is null and the TextView shows nothing.
        this.textView.setText(this.text);
        return view;
    }

    public void setText(String text) {
        // textView is null until onCreateView, so the text is stored and applied when the view is
        // built.
        if (this.textView == null) {
            this.text = text;
        } else {
            this.textView.setText(text);
        }

    }

    public void setAnimate(LoadingProgressView.OnFinishListener listener) {
        if (this.loadingView == null) {
            this.animateListener = listener;
        } else {
            this.loadingView.setAnimate(listener);
        }

    }

    /**
     * Formats the value as a percentage, for example 42 becomes "42%". The value is shown as
     * given, with no clamping.
     */
    public void setProgress(int progress) {
        if (this.loadingView == null) {
            this.progressText = progress + "%";
        } else {
            this.loadingView.setText(progress + "%");
        }

    }

    /**
     * Before onCreateView, start and stop do nothing and are not remembered. The finish animation
     * is posted to the view, so it runs after the view's first layout has built its paints.
     */
    public void startAnimation() {
        if (this.loadingView != null) {
            this.loadingView.post(this.loadingView::animateFinish);
        }

    }

    public void stopAnimation() {
        if (this.loadingView != null) {
            // Resets the loading view through its restart method; nothing happens if the view has
            // not been created.
            this.loadingView.restart();
        }

    }
}
