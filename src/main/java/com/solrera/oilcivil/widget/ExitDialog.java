/*
 * A two-button confirm dialog shown as a DialogFragment. Cancel dismisses it, and confirm calls
 * the listener registered with setOnConfirmListener. Confirming does not dismiss the dialog by
 * itself, so the listener decides what happens next.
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

public class ExitDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Stays null until setOnConfirmListener is called; with no listener, tapping confirm does
     * nothing.
     */
    ExitConfirmListener confirmListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is installed, which is
        // why it happens while the view is being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_exit, container, false);
        TextView cancelView = (TextView) view.findViewById(R.id.tvCancel);
        TextView sureView = (TextView) view.findViewById(R.id.tvSure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other id fall through the switch and are ignored.
        switch (view.getId()){
            case R.id.tvSure:
                if(confirmListener!=null){
                    confirmListener.onConfirm();
                }
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    public void setOnConfirmListener(ExitConfirmListener listener){
        confirmListener = listener;
    }

    public interface ExitConfirmListener{
        void onConfirm();
    }
}
