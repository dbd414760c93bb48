/*
 * One detection run: onCreate either shows a connect-failed dialog or sends the test command and
 * starts a fake progress ring. receiveData, reached through the EventBus post from HomeActivity,
 * parses the detector's reply and ends the run. It stops the ring, saves an OilHistory with a
 * score from LevelCalculator and opens the result screen. The ring, its handler and the EventBus
 * registration are released in onDestroy whatever way the screen ends.
 */
package com.solrera.oilcivil.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.dao.OilHistoryRepository;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.format.BytesUtil;
import com.solrera.oilcivil.format.CommandEncoder;
import com.solrera.oilcivil.format.LevelCalculator;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.ui.result.ResultDetailActivity;
import com.solrera.oilcivil.widget.ConnectFailedDialog;
import com.solrera.oilcivil.widget.OilDetectCircleProgressView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Runs one oil test for the "oil_type" extra (1..4): sends $T#type#, shows progress until the
 * detector answers $T#result#percent#tmp#hea, saves the OilHistory and opens DetectResultActivity.
 */
public class Detect2Activity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = Detect2Activity.class.getSimpleName();
    /**
     * At 150 ms a step, the ring climbs from 0 to 99 in 99 steps, about 14.9 seconds.
     */
    private static final int PROGRESS_STEP_MS = 150;

    private OilDetectCircleProgressView progressView;
    private int oilType;
    private float progress = 0;
    private Handler handler = new Handler();
    /**
     * Moves the ring one percent a step up to 99; the last percent waits for the detector's reply.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progress < 99) {
                progress++;
                progressView.setProgress(progress);
                handler.postDelayed(this, PROGRESS_STEP_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect2);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_detect2);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        findViewById(R.id.tvBack).setOnClickListener(this);
        progressView = (OilDetectCircleProgressView) findViewById(R.id.progressView);
        // The oil type defaults to 1 when the extra is missing.
        oilType = getIntent().getIntExtra("oil_type", 1);
        // Registered before the command is sent, so a fast reply is not missed.
        EventBus.getDefault().register(this);

        BleManager bleManager = BleManager.getInstance(this);
        // Without a connection no command is sent. The dialog cannot be cancelled, and its
        // listener closes this screen.
        if (!bleManager.connected) {
            ConnectFailedDialog failedDialog = new ConnectFailedDialog();
            Bundle bundle = new Bundle();
            bundle.putString(ConnectFailedDialog.TITLE_KEY, getString(R.string.can_not_connect_device));
            bundle.putString(ConnectFailedDialog.CONTENT_KEY, getString(R.string.make_sure_device_open));
            failedDialog.setArguments(bundle);
            failedDialog.setCancelable(false);
            failedDialog.show(getSupportFragmentManager(), "connect_failed");
            failedDialog.setListener(() -> finish());
        } else {
            // The command text, for example "$T#2#" for type 2, is passed through CommandEncoder
            // before being sent as bytes.
            bleManager.sendData(CommandEncoder.generateCommand("$T#" + oilType + "#").getBytes());
            progressView.setText("检测中");
            handler.postDelayed(progressTask, PROGRESS_STEP_MS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
        }
    }

    /**
     * The tag must equal the one HomeActivity posts under, or this method is never called.
     */
    @Subscriber(tag = BleManager.RECEIVE_DATA_ACTION)
    private void receiveData(byte[] bytes) {
        String data = BytesUtil.bytesToChars(bytes);
        Log.e(TAG, data);
        // Data that does not begin with "$T" belongs to some other command and is ignored.
        if (!data.startsWith("$T")) {
            return;
        }
        // Split on "#". For example, "$T#1#80#25#3" gives fields ["$T","1","80","25","3"]: result
        // 1, percent 80, tmp 25, hea 3.
        String[] fields = data.split("#");
        int result = Integer.parseInt(fields[1].trim());
        float percent = Float.parseFloat(fields[2].trim());
        float tmp = Float.parseFloat(fields[3].trim());
        float hea = Float.parseFloat(fields[4].trim());
        // Stops the ring and jumps it to 100, the step progressTask never takes.
        handler.removeCallbacks(progressTask);
        progressView.setProgress(100);

        OilHistory history = new OilHistory();
        history.setType(oilType);
        history.setDate(System.currentTimeMillis());
        history.setResult(result);
        history.setPercent(percent);
        history.setTmp(tmp);
        history.setHea(hea);
        // The score comes from the result, temperature and hea values; the last argument is passed
        // as null here.
        history.setScore(LevelCalculator.calculate(result, (double) tmp, (double) hea, null).floatValue());
        history.setDoc(ResultDetailActivity.resultLabel(oilType, result));
        // The history is saved before the result screen opens, so the record exists even if that
        // screen is left at once.
        new OilHistoryRepository(this).save(history);

        Intent intent = new Intent(this, DetectResultActivity.class);
        intent.putExtra(DetectResultActivity.EXTRA_BEAN, history);
        startActivity(intent);
        // Finishing here means back from the result screen does not return to a finished test.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending step so the runnable does not touch the view after destroy, then
        // unregisters from EventBus.
        handler.removeCallbacks(progressTask);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
