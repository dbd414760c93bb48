/*
 * Confirmation dialog fragment with a title, a message and one confirm button. Title and content
 * come from the arguments under TITLE_KEY and CONTENT_KEY and are read in onCreate. The fragment
 * lifecycle runs onCreate before onCreateView, which binds the views with ButterKnife and fills
 * them. Tapping the confirm button calls the optional listener and then dismisses the dialog.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class ConnectFailedDialog extends DialogFragment {
    public static final String TITLE_KEY = "title";
    public static final String CONTENT_KEY = "content";
    private String title, content;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.tvSure)
    TextView tvSure;

    OnConfirmListener listener;
    public ConnectFailedDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before the dialog content is set, so the window has no title bar and the
        // layout's own title view shows the title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_connect_failed, container, false);
        ButterKnife.bind(this, view);
        tvContent.setText(content);
        tvTitle.setText(title);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(TITLE_KEY);
            content = getArguments().getString(CONTENT_KEY);
        }
    }


    @OnClick(R.id.tvSure)
    public void onClick() {
        // The listener is optional and runs before dismissal.
        if(listener != null) listener.onConfirm();
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
