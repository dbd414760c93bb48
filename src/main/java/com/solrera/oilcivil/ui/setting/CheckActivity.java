/*
 * Provides a device-check screen that sends short text commands over BLE to calibrate, switch on
 * or off, and age the device's light sources, query their status and read its battery level, then
 * shows the replies. Each button goes through onClick to one command builder, which either adds an
 * XOR checksum and a "|" terminator itself or passes the text to CommandEncoder.generateCommand,
 * and then hands the bytes to the shared BleManager. Replies arrive later through the event bus in
 * receiveData, which dispatches on the reply prefix. Calibration and light replies carry no lamp
 * detail, so their toast is chosen from lastCommand, the value set by the latest calibrate or
 * setLight call.
 */
package com.solrera.oilcivil.ui.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.BytesUtil;
import com.solrera.oilcivil.format.CommandEncoder;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.format.ToastUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CheckActivity extends BaseActivity {

    @BindView(R.id.activity_check)
    LinearLayout rootView;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.btnCheck365)
    Button btnCheck365;
    @BindView(R.id.btnCheck450)
    Button btnCheck450;
    @BindView(R.id.btnCheck537)
    Button btnCheck537;
    @BindView(R.id.btnGet)
    Button btnGet;
    @BindView(R.id.tvResult)
    TextView tvResult;
    @BindView(R.id.btnBattery)
    Button btnBattery;
    @BindView(R.id.tvBattery)
    TextView tvBattery;
    //发送指令记录
    private int lastCommand = 0;
    /**
     * Obtained once in onCreate; every command on this screen is sent through this instance.
     */
    private BleManager bleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        ButterKnife.bind(this);
        // Registration lets receiveData get device replies; it is paired with the unregister in
        // onDestroy, so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        bleManager = BleManager.getInstance(this);
    }

    @OnClick({R.id.tvBack, R.id.btnCheck365, R.id.btnCheck450, R.id.btnCheck537, R.id.btnGet, R.id.btnBattery,
            R.id.tvBattery, R.id.btnOld, R.id.btn365, R.id.btn450, R.id.btn537, R.id.btnCloseLight})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.btnCheck365:
                calibrate(1);
                break;
            case R.id.btnCheck450:
                calibrate(2);
                break;
            case R.id.btnCheck537:
                calibrate(3);
                break;
            case R.id.btnGet:
                // Clears the old status before querying, so a stale result is not read as the
                // reply to this query.
                tvResult.setText(" ");
                queryStatus();
                break;
            case R.id.btnBattery:
                readBattery();
                break;
            case R.id.btnOld:

                startAging();
                break;
            case R.id.btn365:
                setLight(365);
                break;
            case R.id.btn450:
                setLight(450);
                break;
            case R.id.btn537:
                setLight(537);
                break;
            case R.id.btnCloseLight:
                // Wavelength 0 sends "$L#0#", and the "$L" reply handler reports it as lights off.
                setLight(0);
                break;
        }
    }

    /**
     * 发送打开灯指令
     *
     * @param waveLength 当前需要开的光波长
     */
    private void setLight(int waveLength) {
        // Recorded before sending so that the later "$L" reply can name this wavelength.
        this.lastCommand = waveLength;
        // For 450 this builds "$L#450#"; the XOR checksum of that text and then "|" are appended,
        // giving "$L#450#<checksum>|".
        String str = new StringBuffer().append("$L#").append(waveLength).append("#").toString();
        String xor = BytesUtil.xorChecksum(str);
        str += xor + "|";
        bleManager.sendData(str.getBytes());
    }


    /**
     * 开始老化
     */
    private void startAging() {
        // The aging command has no parameter, so the checksum covers only "$F#".
        String str = "$F#";
        String xor = BytesUtil.xorChecksum(str);
        str += xor + "|";
        Log.e("写入数据", str);
        bleManager.sendData(str.getBytes());
    }

    /**
     * 读取电量
     */
    private void readBattery() {
        // Placeholder shown until a "$B" reply with a recognised level replaces it.
        tvBattery.setText("正在读取电量..");
        bleManager.sendData(CommandEncoder.generateCommand("$B#").getBytes());
    }

    /**
     * 查询设备光源灯状态
     */
    private void queryStatus() {
        bleManager.sendData(CommandEncoder.generateCommand("$S#").getBytes());
    }


    /**
     * 校准灯源
     *
     * @param lightIndex 灯序号：1 为 365 灯，2 为 450 灯，3 为 537 灯
     */
    private void calibrate(int lightIndex) {
        // Indexes 1 to 3 never equal the wavelengths stored by setLight, so a "$C" reply after a
        // light command, or an "$L" reply after a calibration, matches no case and shows no toast.
        this.lastCommand = lightIndex;
        // Index 2 gives "$C#2#" before encoding.
        String str = "$C#" + lightIndex + "#";
        bleManager.sendData(CommandEncoder.generateCommand(str).getBytes());
    }

    /**
     * The event bus calls this with the raw bytes posted under RECEIVE_DATA_ACTION; each reply is
     * handled by its prefix, and an unknown prefix is ignored.
     */
    @Subscriber(tag = BleManager.RECEIVE_DATA_ACTION)
    private void receiveData(byte[] data) {
        String result = BytesUtil.bytesToChars(data);
        Log.e("收到数据", result);
        // A calibration reply must be exactly "$C", while the other replies are matched by prefix
        // only.
        if (result.equals("$C")) {
            switch (lastCommand) {
                case 1:
                    ToastUtils.show(this, "365灯校准成功", Toast.LENGTH_SHORT);
                    break;
                case 2:

                    ToastUtils.show(this, "450灯校准成功", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtils.show(this, "537灯校准成功", Toast.LENGTH_SHORT);
                    break;
            }
        } else if (result.startsWith("$S")) {
            //光源灯状态
            String wave365 = result.split("#")[1];
            // Expects "$S#a#b#c", with the 365, 450 and 537 values in fields 1 to 3 after
            // splitting on "#"; a reply with fewer fields throws ArrayIndexOutOfBoundsException.
            String wave450 = result.split("#")[2];
            String wave537 = result.split("#")[3];
            tvResult.setText("365灯：" + wave365 + "\n450灯：" + wave450 + "\n537灯：" + wave537);
        } else if (result.startsWith("$B")) {
            // Level 0 means charging, and 1 to 6 map to 10, 20, 40, 60, 80 and 100 percent; any
            // other value leaves the previous text in place.
            String value = result.split("#")[1];
            switch (value) {
                case "0":
                    tvBattery.setText("充电中");
                    break;
                case "1":
                    tvBattery.setText("当前电量：10%");
                    break;
                case "2":
                    tvBattery.setText("当前电量：20%");
                    break;
                case "3":
                    tvBattery.setText("当前电量：40%");
                    break;
                case "4":
                    tvBattery.setText("当前电量：60%");
                    break;
                case "5":
                    tvBattery.setText("当前电量：80%");
                    break;
                case "6":
                    tvBattery.setText("当前电量：100%");
                    break;
            }
        } else if (result.startsWith("$F")) {
            Toast.makeText(this, "老化完成!", Toast.LENGTH_LONG).show();
        } else if (result.startsWith("$L")) {
            // The reply names no lamp, so the toast depends on what setLight last recorded in
            // lastCommand.
            switch (lastCommand) {
                case 365:
                    ToastUtils.show(this, "365灯开启成功", Toast.LENGTH_SHORT);
                    break;
                case 450:
                    ToastUtils.show(this, "450灯开启成功", Toast.LENGTH_SHORT);
                    break;
                case 537:
                    ToastUtils.show(this, "537灯开启成功", Toast.LENGTH_SHORT);
                    break;
                case 0:
                    ToastUtils.show(this, "关灯成功", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no reply is delivered during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
