/*
 * Shows the detection start screen with four oil-type buttons, and each button opens
 * Detect2Activity with its own oil_type number from 1 to 4. The first time a view is created, a
 * stored preference flag is flipped and a full-screen two-step guide popup is built. That popup is
 * shown one second later through a handler message, and onDestroyView drops the message if it is
 * still pending. Callers outside can use updateOilSelection to grey out the background and the
 * buttons that do not match a chosen type.
 */
package com.solrera.oilcivil.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;

public class DetectFragment extends Fragment {
    /**
     * Preference key that holds 0 until the guide has been scheduled once, then 1.
     */
    public static final String loginFirstTime = "login_first_time";
    public static final String previewFirstTime = "preview_first_time";
    @BindView(R.id.rbShiyong)
    Button rbShiyong;
    @BindView(R.id.rbHuasheng)
    Button rbHuasheng;
    @BindView(R.id.rbGanlan)
    Button rbGanlan;
    @BindView(R.id.rbZhima)
    Button rbZhima;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.tvPickTip)
    TextView tvPickTip;
    @BindView(R.id.oilLayout)
    LinearLayout oilLayout;
    PopupWindow guidePopup;
    /**
     * Built with the no-argument constructor on the thread that creates the fragment, so messages
     * run on that thread's looper. The only message handled is what 0, which shows guidePopup;
     * showGuide must assign guidePopup before the message is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    guidePopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
                    break;
            }
        }
    };

    public static DetectFragment newInstance() {
        return new DetectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detect, container, false);
        ButterKnife.bind(this, v);
        // The flag is written before the guide is shown, so later view creations skip the guide
        // even if the delayed popup never appeared. The cast assumes the stored value is an
        // Integer, as written by the put below.
        if ((Integer) SharedPrefs.get(getActivity(), loginFirstTime, 0) == 0) {
            SharedPrefs.put(getActivity(), loginFirstTime, 1);
            showGuide(LayoutInflater.from(getActivity()));
        }
        return v;
    }

    // Two-step guide overlay, shown once on first launch
    private void showGuide(LayoutInflater inflater) {
        // One-element array so the anonymous click listener can change the step while the captured
        // variable stays final; false means the first guide image is showing.
        final boolean[] secondStep = {false};

        View guideRoot = inflater.inflate(R.layout.layout_guide_window, null);
        final ImageView guideImage = (ImageView) guideRoot.findViewById(R.id.iv);
        final ImageButton knowButton = (ImageButton) guideRoot.findViewById(R.id.btnKnow);
        // Focusable and full-screen, so the popup takes input over the whole fragment until it is
        // dismissed.
        guidePopup = new PopupWindow(guideRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap swaps in the second guide image and raises the button with a 54 dp
                // bottom margin; the second tap closes the popup.
                if (secondStep[0]) {
                    guidePopup.dismiss();
                } else {
                    guideImage.setBackground(getResources().getDrawable(R.drawable.guide_2));
                    ((RelativeLayout.LayoutParams) knowButton.getLayoutParams()).setMargins(0, 0, 0, StatusBarUtil.dpToPx(getActivity(), 54));
                    // Needed so the margin change made on the existing layout params object is
                    // applied to the button.
                    knowButton.requestLayout();
                    secondStep[0] = true;
                }
            }
        });

        guidePopup.setAnimationStyle(R.style.umeng_socialize_dialog_anim_fade);
        guidePopup.setTouchable(true);
        guidePopup.setOutsideTouchable(true);
        // A transparent background, so only the guide layout itself is visible.
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // rootView is not attached to a window while onCreateView runs, so the popup is shown
        // later from the handler rather than here.
        handler.sendEmptyMessageDelayed(0, 1000);


    }

    @Override
    public void onDestroyView() {
        // Removes a pending show so the popup is not placed over a view that is gone.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    // Dims the background and the buttons of the other oil types
    public void updateOilSelection(int type) {
        // Multiplying by 0xFF888888 scales each colour channel by 136/255; for example, a white
        // channel of 255 becomes 136. The filter is never cleared here, so the dimming stays on
        // the drawable.
        rootView.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);

        tvPickTip.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // Type numbers match the oil_type extras in onClick: the chosen button keeps its look
        // while the other two of the first three are dimmed. rbZhima is never touched, and for any
        // other type only the background and tip text change.
        switch (type) {
            case 1:
                // Index 1 of getCompoundDrawables is the top drawable, so each button needs a top
                // drawable set for this call.
                rbHuasheng.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbGanlan.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbHuasheng.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rbGanlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                break;
            case 2:
                rbShiyong.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbGanlan.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbShiyong.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rbGanlan.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                break;
            case 3:
                rbShiyong.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbHuasheng.getCompoundDrawables()[1].setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                rbShiyong.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rbHuasheng.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                break;
        }

    }


    /**
     * Each button maps to a fixed oil_type extra for Detect2Activity: rbShiyong 1, rbHuasheng 2,
     * rbGanlan 3, rbZhima 4.
     */
    @OnClick({R.id.rbShiyong, R.id.rbHuasheng, R.id.rbGanlan, R.id.rbZhima})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbShiyong:
                Intent intent = new Intent(getActivity(), Detect2Activity.class);
                intent.putExtra("oil_type", 1);
                startActivity(intent);
                break;
            case R.id.rbHuasheng:
                Intent intent1 = new Intent(getActivity(), Detect2Activity.class);
                intent1.putExtra("oil_type", 2);
                startActivity(intent1);
                break;
            case R.id.rbGanlan:
                Intent intent2 = new Intent(getActivity(), Detect2Activity.class);
                intent2.putExtra("oil_type", 3);
                startActivity(intent2);
                break;
            case R.id.rbZhima:
                Intent intent3 = new Intent(getActivity(), Detect2Activity.class);
                intent3.putExtra("oil_type", 4);
                startActivity(intent3);
                break;
        }


    }


}
