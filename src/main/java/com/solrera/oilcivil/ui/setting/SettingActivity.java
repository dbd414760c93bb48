/*
 * Runs a settings screen that checks the app and device firmware versions and drives a firmware
 * upgrade over Bluetooth. On create it binds views, registers with EventBus, prepares a cache file
 * for the firmware image and starts version checks, including a "V" query to the device. The
 * device's "$V" reply sets firmwareId and starts a server lookup. An accepted update downloads
 * into firmwareFile, and the progress dialog's finish listener then reads the length and model
 * from that file and sends a "U" command. The device's "$U#0" reply starts a FirmwareUpgrader,
 * whose callbacks drive the shared progress dialog, the retry dialog and the result toasts.
 */
package com.solrera.oilcivil.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.dao.NewsHistoryRepository;
import com.solrera.oilcivil.download.DownloadHelper;
import com.solrera.oilcivil.download.apk.ApkDownloader;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.version.VersionModel;
import com.solrera.oilcivil.format.AppInfo;
import com.solrera.oilcivil.format.BytesUtil;
import com.solrera.oilcivil.format.FileUtils;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.format.ToastUtils;
import com.solrera.oilcivil.firmware.FirmwareCallback;
import com.solrera.oilcivil.firmware.FirmwareUpgrader;
import com.solrera.oilcivil.widget.ConnectFailedDialog;
import com.solrera.oilcivil.widget.LoadingProgressView;
import com.solrera.oilcivil.widget.ShareDialog;
import com.solrera.oilcivil.widget.UpgradeProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SettingActivity extends BaseActivity implements FirmwareCallback {

    private static final String NEW_VERSION_KEY = "new_version";
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.switchNewMsg)
    Switch switchNewMsg;
    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvCheck)
    TextView tvCheck;
    @BindView(R.id.tvFeedback)
    TextView tvFeedback;
    @BindView(R.id.tvSuggestion)
    TextView tvSuggestion;
    @BindView(R.id.tvClearCache)
    RelativeLayout tvClearCache;
    @BindView(R.id.tvCacheSize)
    TextView tvCacheSize;
    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;
    @BindView(R.id.layoutCheck)
    RelativeLayout layoutCheck;
    @BindView(R.id.tvFirmVersion)
    TextView tvFirmVersion;
    /**
     * 校准计数器
     */
    private int calibrateCountdown = 7;
    /**
     * Built lazily on the first failed upgrade and reused after that.
     */
    private AlertDialog retryDialog;
    /**
     * Created on the first "$U#0" reply, reused through openFile on later ones, and stopped in
     * onDestroy.
     */
    private FirmwareUpgrader upgrader;
    /**
     * Fixed file in the external cache: the download writes to it and the upgrader reads from it.
     */
    private File firmwareFile;
    /**
     * A single dialog shared by the download and upgrade phases; its finish listener sends the "U"
     * command.
     */
    private UpgradeProgressDialog progressDialog;
    /**
     * Set only from the device's "$V" reply; used both in the server query and as the first "U"
     * parameter.
     */
    private String firmwareId;
    /**
     * Cached result of readFirmwareInfo; cleared after each successful download so the new file is
     * read again.
     */
    private String[] firmwareInfo;
    /**
     * Suppresses the update dialog once, when the server version equals the version the user
     * declined earlier.
     */
    private boolean skipFirstPrompt = true;

    private AlertDialog firmwareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Registration must come before initUpdateChecks, because the reply to its "V" query
        // arrives through receiveData.
        EventBus.getDefault().register(this);
        // Must run before any download, since downloadFirmware and readFirmwareInfo use
        // firmwareFile.
        prepareFirmwareFile();
        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);
        updateCacheSize();
        initViews();
        initUpdateChecks();
    }

    /**
     * 准备一个缓存文件用户存放固件数据
     */
    private void prepareFirmwareFile() {
        // Creates the cache directory if needed. A failed createNewFile is only printed, and
        // firmwareFile stays assigned either way.
        File cachePath = new File(getExternalCacheDir().getPath());
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }
        firmwareFile = new File(getExternalCacheDir().getPath(), "STD6600_APP.bin");
        if (!firmwareFile.exists()) {
            try {
                firmwareFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        tvAppVersion.setText("当前版本:" + AppInfo.getVersionName(this));

        switchNewMsg.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });
    }

    /**
     * ButterKnife routes taps on all eight listed views to this one handler, which then switches
     * on the view id.
     */
    @OnClick({R.id.tvBack, R.id.tvShare, R.id.tvCheck, R.id.layoutCheck, R.id.rlFirmWareUpgrade,
               R.id.tvFeedback, R.id.tvSuggestion, R.id.tvClearCache})

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvBack:
                onBackPressed();
                break;

            case R.id.tvShare:
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.show(getSupportFragmentManager(), "share");
                break;

            case R.id.tvCheck:
                // The countdown starts at 7, so the 7th tap opens CheckActivity and the 6th shows
                // the "one more tap" toast (countdown 1). It is then reset to 5, so later entries
                // take 5 taps.
                calibrateCountdown--;
                if (calibrateCountdown > 0) {
                    if (calibrateCountdown == 1) {
                        showToast("再点1次进入校准界面", Toast.LENGTH_SHORT);
                    }
                } else {
                    calibrateCountdown = 5;

                    startActivity(new Intent(this, CheckActivity.class));
                }
                break;

            case R.id.tvFeedback:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.tvSuggestion:
                startActivity(new Intent(this, SuggestionActivity.class));
                break;
            case R.id.tvClearCache:
                // Clears stored news history and the files under the cache's "image" folder, then
                // refreshes the size label.
                new NewsHistoryRepository(this).clearAll();

                FileUtils.deleteFilesIn(new File(getCacheDir(), "image"));
                updateCacheSize();
                break;
            case R.id.layoutCheck:
                // The inherited loadingDialog is dismissed in both the success and failure
                // callbacks of checkAppVersion.
                loadingDialog.setMessage(getString(R.string.checking_version));
                loadingDialog.show();
                checkAppVersion();
                break;
            case R.id.rlFirmWareUpgrade:
                // Passing true shows the connection-failed dialog when the device is not
                // connected.
                ensureDeviceConnected(true);
                break;
        }
    }

    /**
     * 向设备查询固件版本,未连接时可弹出连接失败提示
     * @param promptIfDisconnected 未连接时是否弹出提示
     */
    private void ensureDeviceConnected(boolean promptIfDisconnected) {
        // The dialog appears only when the device is disconnected and a prompt was requested; its
        // listener restarts the BLE scan.
        if (!BleManager.getInstance(this).connected && promptIfDisconnected) {
            ConnectFailedDialog failedDialog = new ConnectFailedDialog();
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.can_not_connect_device));
            bundle.putString("content", getString(R.string.make_sure_device_open));
            bundle.putString("title", getString(R.string.can_not_connect_device));
            bundle.putString("content", getString(R.string.make_sure_device_open));

            failedDialog.setArguments(bundle);
            failedDialog.setCancelable(false);
            failedDialog.show(getSupportFragmentManager(), "connect_failed");
            failedDialog.setListener(() -> BleManager.getInstance(this).startScanWhenEnabled());
        }

        // Sends "$V#" plus checksum and "|" whether or not the dialog was shown; the device's
        // reply comes back through receiveData.
        BleManager.getInstance(this).sendData(buildCommand("V").getBytes());
    }

    private void downloadFirmware(String url) {
        // The first call creates progressDialog and installs its finish listener.
        showProgress("正在下载固件包", 0);
        DownloadHelper.getInstance(this).startDownload(url, firmwareFile.getPath(), new com.coolerfall.download.DownloadCallback() {
            @Override
            public void onStart(int downloadId, long totalBytes) {
            }

            @Override
            public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                // update indicator
                showProgress("固件包下载进度", (int) ((bytesWritten * 100) / totalBytes));
            }

            @Override
            public void onSuccess(int downloadId, String absoluteFilePath) {
                // Forces readFirmwareInfo to reread the newly downloaded file.
                firmwareInfo = null;
                // The OnFinishListener installed in showProgress then hides the dialog and sends
                // the "U" command.
                progressDialog.startAnimation();
            }

            @Override
            public void onFailure(int downloadId, int errorCode, String errorMessage) {
                showToast("下载失败", Toast.LENGTH_LONG);
                if (progressDialog != null) {
                    progressDialog.getDialog().hide();
                }
            }
        });
    }

    /**
     * Builds a frame: "$", the command, each parameter after a "#", a closing "#", the XOR
     * checksum, then "|". For example, ("U", id, model, "20480") gives "$U#id#model#20480#" +
     * checksum + "|".
     */
    public String buildCommand(String command, String... params) {
        StringBuffer sb = new StringBuffer("$").append(command);
        for (String p : params) {
            sb.append("#").append(p);
        }
        sb.append("#");
        // The checksum is taken over everything built so far, including "$" and every "#", before
        // the checksum and "|" are appended.
        return sb.append(BytesUtil.xorChecksum(sb.toString())).append("|").toString();
    }

    /**
     * 读取偏移10464处的10字节版本号和
     * 其后再跳过6字节的10字节型号
     * 获取固件的长度
     * @return [0] 包长度
     * [1] 10位版本号
     * [2] 10位型号
     */
    private String[] readFirmwareInfo() {

        // The version occupies bytes 10464–10473 and the model occupies bytes 10480–10489 (10464 +
        // 10 + 6).
        byte[] versionBuffer = new byte[10];
        byte[] modelBuffer = new byte[10];
        String info[] = new String[3];
        try {
            FileInputStream fileInputStream = new FileInputStream(firmwareFile);
            fileInputStream.skip(10464);    // 跳过10464字节后读出10字节的版本信息
            fileInputStream.read(versionBuffer);
            fileInputStream.skip(6);        // 再跳过6字节后读出10字节的型号
            fileInputStream.read(modelBuffer);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file length in bytes as a decimal string, e.g. "20480"; it is sent as the last "U"
        // parameter.
        info[0] = "" + firmwareFile.length();
        // trim drops padding characters at or below U+0020 from the fixed 10-byte fields.
        info[1] = new String(versionBuffer).trim();
        info[2] = new String(modelBuffer).trim();
        return info;
    }

    private void updateCacheSize() {
        try {
            // Measures only the "image" subfolder of the internal cache; if this fails, the label
            // keeps its old text.
            long size = FileUtils.getFolderSize(new File(this.getCacheDir(), "image"));
            tvCacheSize.setText(FileUtils.formatSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收 host 数据并解析
     * @param data 字节数据
     */
    @Subscriber(tag = BleManager.RECEIVE_DATA_ACTION)
    private void receiveData(byte[] data) {
        String s = BytesUtil.bytesToChars(data);
        if (s.startsWith("$U")) {
            String[] split = s.split("#");
            // split[1] is the device's status code for the "U" request; codes other than 0 to 4
            // are ignored.
            switch (split[1]) {
                // 校验通过,开始下传固件数据
                case "0":
                    // Either the new upgrader or openFile picks up the freshly downloaded
                    // firmwareFile before start.
                    if (upgrader == null) {
                        upgrader = new FirmwareUpgrader(this, firmwareFile, this);
                    } else {
                        upgrader.openFile(firmwareFile);
                    }
                    upgrader.start();
                    break;
                case "1":
                    showToast("电量不足，暂时无法升级!", Toast.LENGTH_SHORT);
                    break;
                case "2":
                    showToast("固件版本低于当前设备固件版本", Toast.LENGTH_SHORT);
                    break;
                case "3":
                    showToast("固件包文件错误，请重新下载！", Toast.LENGTH_SHORT);
                    break;
                case "4":
                    showToast("产品型号错误！", Toast.LENGTH_SHORT);
                    break;
            }
        }
        // Checked separately from "$U", so the device-side order of replies does not matter.
        if (s.startsWith("$V")) {
            String[] vInfo = s.split("#");
            firmwareId = vInfo[1];
            // The version field is parsed as a float, e.g. "1.2" gives 1.2, and compared with the
            // server value.
            float firmVersion = Float.parseFloat(vInfo[2]);
            tvFirmVersion.setText("当前版本:" + firmVersion);
            // The upgrade row appears only after the device has answered the "V" query.
            findViewById(R.id.rlFirmWareUpgrade).setVisibility(View.VISIBLE);
            checkFirmwareVersion(firmwareId, firmVersion);
        }
    }


    /**
     * 查询服务端的版本信息
     * @param firmwareId 固件的ID
     * @param firmVersion 固件当前版本
     */
    private void checkFirmwareVersion(String firmwareId, float firmVersion) {
        // The token comes from SharedPrefs and defaults to an empty string when none is stored.
        String token = (String) SharedPrefs.get(this, "server_token", "");
        ApiClient.getInstance().getFirmwareVersion(token, firmwareId).enqueue(new Callback<VersionModel>() {

            @Override
            public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {

                VersionModel body = response.body();
                if (body == null || body.getObj() == null) {
                    showToast("获取服务器版本失败", Toast.LENGTH_LONG);
                } else {
                    String version = body.getObj().getVersion();
                    float serverVersion = Float.parseFloat(version);
                    // The version the user last declined, stored by the cancel button in
                    // showUpdateDialog; it defaults to 0.
                    float cachedVersion = (float) SharedPrefs.get(SettingActivity.this, "KEY_FIRM_VERSION_CACHE", 0f);

                    // Responses with any other code are ignored without a message.
                    if (body.getCode() == 1) {
                        if (serverVersion > firmVersion) {
                            showNewVersionBadge(tvFirmVersion);
                            //利用缓存过滤掉初始加载时弹出
                            if (skipFirstPrompt && cachedVersion == serverVersion) {
                                skipFirstPrompt = false;
                            } else {
                                showUpdateDialog(body.getObj().getUrl(), serverVersion);
                            }
                        } else {
                            showToast("当前已经是最新版本啦！", Toast.LENGTH_LONG);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionModel> call, Throwable t) {
                t.printStackTrace();
                showToast("获取服务器版本失败", Toast.LENGTH_LONG);
            }


        });
    }

    /**
     * 询问是否升级固件版本
     * @param url 更新地址
     * @param version 固件版本
     */
    private void showUpdateDialog(String url, float version) {
        // The dialog is rebuilt whenever none is showing, so the button lambdas capture the
        // current url and version. If one is already showing, it is only shown again.
        if (firmwareDialog == null || !firmwareDialog.isShowing()) {
            firmwareDialog = new AlertDialog.Builder(this)
                    .setTitle("发现新的固件版本！")
                    .setMessage("是否升级？")
                    .setNegativeButton("取消", (dialog, which) -> {
                        // Storing the declined version lets checkFirmwareVersion skip the first
                        // prompt for that same version.
                        SharedPrefs.put(SettingActivity.this, "KEY_FIRM_VERSION_CACHE", version);
                        firmwareDialog.dismiss();
                    })
                    .setPositiveButton("确定", (dialog, which) -> {
                        downloadFirmware(url);
                    })
                    .create();
        }
        firmwareDialog.show();
    }

    /**
     * 检查本app的版本
     */
    private void checkAppVersion() {
        final String token = (String) SharedPrefs.get(this, "server_token", "");
        ApiClient.getInstance().getAppVersion(token, "1").enqueue(new Callback<VersionModel>() {

            @Override
            public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {
                loadingDialog.dismiss();
                VersionModel body = response.body();
                Log.d("checkVersion", App.gson.toJson(body));
                if (body == null) {
                    showToast("获取服务器版本失败", Toast.LENGTH_LONG);
                } else if (body.getCode() == 1 && body.getObj() != null) {
                    // Versions are compared by removing the dots and parsing what remains as an
                    // integer, e.g. server "1.3.0" gives 130 and app "1.2.9" gives 129, so the
                    // dialog appears.
                    String version = body.getObj().getVersion().replace(".", "");
                    int serverVersion = Integer.parseInt(version);
                    int appVersion = Integer.parseInt(AppInfo.getVersionName(SettingActivity.this).replace(".", ""));
                    if (serverVersion > appVersion) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setTitle("发现新版本");
                        builder.setMessage(body.getObj().getContent());
                        final AlertDialog dialog = builder.create();
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkDownloader apkDownloader = new ApkDownloader(SettingActivity.this);
                                apkDownloader.download(body.getObj().getUrl());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(getString(R.string.recent_version), Toast.LENGTH_SHORT);
                    }
                } else {
                    // Reached when the code is not 1 or obj is null; the server's own message is
                    // shown.
                    showToast(body.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<VersionModel> call, Throwable t) {
                loadingDialog.dismiss();
                Logger.d(t.getMessage());
            }
        });
    }

    /**
     * Makes the same comparison as checkAppVersion but only sets a badge, with no dialog or toast;
     * failures are ignored.
     */
    private void initUpdateChecks() {

        //设置更新app小红点
        String token = (String) SharedPrefs.get(this, "server_token", "");
        ApiClient.getInstance().getAppVersion(token, "1").enqueue(new Callback<VersionModel>() {
            @Override
            public void onResponse(Call<VersionModel> call, Response<VersionModel> response) {

                VersionModel versionModel = response.body();

                if (versionModel != null && versionModel.getCode() == 1 && versionModel.getObj() != null) {
                    String version = versionModel.getObj().getVersion().replace(".", "");
                    int serverVersion = Integer.parseInt(version);
                    int appVersion = Integer.parseInt(AppInfo.getVersionName(SettingActivity.this).replace(".", ""));
                    if (serverVersion > appVersion) {
                        showNewVersionBadge(tvAppVersion);
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionModel> call, Throwable t) {
            }
        });

        // Passing false sends the "V" query without showing a dialog when the screen opens.
        ensureDeviceConnected(false);
    }

    private void showNewVersionBadge(TextView textView) {
        Drawable drawable = getResources().getDrawable(R.drawable.tip_new_version);
        // setCompoundDrawables draws using the drawable's bounds, so these are set to its
        // intrinsic minimum size first; the badge sits at the right.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 显示升级过程中的进度条
     */
    private void showProgress(String name, int value) {
        // The first call creates, shows and configures the dialog. Later calls stop its animation,
        // update the text and percent, and show it again if it was hidden.
        if (progressDialog == null) {
            progressDialog = new UpgradeProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.show(getSupportFragmentManager(), "exit");
            progressDialog.setText(name);
            progressDialog.setProgress(value);
            progressDialog.setAnimate(new LoadingProgressView.OnFinishListener() {
                @Override
                public void onFinished() {
                    progressDialog.getDialog().hide();
                    // The file is read at most once per download; showRetryDialog reuses the same
                    // cached values.
                    if (firmwareInfo == null) {
                        firmwareInfo = readFirmwareInfo();
                    }
                    // Sends "$U#<firmwareId>#<model>#<length>#<checksum>|"; the device answers
                    // with a "$U" status handled in receiveData.
                    BleManager.getInstance(SettingActivity.this).sendData(buildCommand("U", firmwareId, firmwareInfo[2], firmwareInfo[0]).getBytes());
                }
            });
        } else {
            progressDialog.stopAnimation();
            progressDialog.setText(name);
            progressDialog.setProgress(value);
            progressDialog.getDialog().show();
        }
    }

    /**
     * 弹出询问窗口
     */
    private void showRetryDialog() {

        // The dialog cannot be cancelled, so only the button closes it. That button resends the
        // same "U" command built from the cached firmwareInfo.
        if (retryDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("重新升级", (dialog, which) -> {
                dialog.dismiss();
                BleManager.getInstance(SettingActivity.this).sendData(buildCommand("U", firmwareId, firmwareInfo[2],
                                                                            firmwareInfo[0]).getBytes());
            });
            retryDialog = builder.create();
            retryDialog.setCancelable(false);
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.setTitle("提示");
            retryDialog.setMessage("固件升级失败，仪器已处于升级模式，请确认蓝牙连接成功并选择重新升级！");
        }
        retryDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the progress dialog when returning to the screen; showProgress shows it again on
        // the next update.
        if (progressDialog != null)
            progressDialog.getDialog().hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further BLE messages from reaching receiveData; the upgrader is
        // stopped if one was created.
        EventBus.getDefault().unregister(this);
        if (upgrader != null) {
            upgrader.stop();
        }
    }

    // 以下是响应启动升级线程的函数
    @Override
    public void onUpgradeStart() {
        showProgress("开始固件升级", 0);
    }

    @Override
    public void onRetryExhausted() {
        // Dialog and toast work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.getDialog().hide();
                showRetryDialog();
                ToastUtils.show(SettingActivity.this, "固件升级失败!", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onRetry(int index, int maxRetry, int retryCount) {
        // Percent of retries used, e.g. index 3 of maxRetry 10 gives 30.
        showProgress("重新发送数据包", index * 100 / maxRetry);
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.getDialog().hide();
                ToastUtils.show(SettingActivity.this, "固件升级成功!", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onProgress(int progress, int progressMax) {
        // Percent of the upgrade completed, e.g. 45 of 180 gives 25.
        showProgress("正在固件升级", progress * 100 / progressMax);
    }
}
