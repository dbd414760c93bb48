/*
 * Connects the main screen's activity to the Bluetooth manager, the fragment container and the
 * sample-list web call. The constructor casts the activity to both MainView and BleNotifyListener,
 * so the activity receives BLE notifications directly. This class starts and stops scanning and
 * sends the first command after a connection. switchFragment keeps one visible fragment in
 * R.id.homeFrame by hiding the current one and then adding or showing the next. downloadSample
 * fetches the list asynchronously and writes it as JSON to sample.txt in the app's external files
 * directory.
 */
package com.solrera.oilcivil.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.ble.listener.BleNotifyListener;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.data.SampleBean;
import com.solrera.oilcivil.ui.main.view.MainView;
import com.solrera.oilcivil.format.AdjustCache;
import com.solrera.oilcivil.format.CommandEncoder;
import com.solrera.oilcivil.format.SharedPrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MainController {

    /**
     * This is the fragment shown in homeFrame and the one hidden on the next switch; it starts as
     * a new DetectFragment.
     */
    private Fragment currentFragment;
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    private MainView view;
    private BleManager bleManager;


    MainController(FragmentActivity act) {
        currentFragment = DetectFragment.newInstance();
        activity = act;
        fragmentManager = activity.getSupportFragmentManager();
        view = (MainView) act;
        bleManager = BleManager.getInstance(activity);
        // Both casts throw ClassCastException at construction if the activity does not implement
        // MainView and BleNotifyListener.
        bleManager.setListener((BleNotifyListener) act);
    }

    void setScanning(boolean enable) {
        // Only true starts a scan; false does nothing here, and stopScanning is the way to stop.
        if (enable) {
            bleManager.startScanWhenEnabled();
        }
    }

    /**
     * 切换界面
     */
    void switchFragment(Fragment fragment) {
        // Null and the already-current fragment are ignored, so picking the shown fragment again
        // commits no transaction.
        if (fragment != null && fragment != currentFragment) {
            // On first use the fragment is added to homeFrame; later switches only show it, so it
            // is never added twice.
            if (!fragment.isAdded()) {
                fragmentManager.beginTransaction().hide(currentFragment).add(R.id.homeFrame, fragment, fragment.getTag()).commit();
            } else {
                fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        }
    }

    void stopScanning() {
        bleManager.setScanning(false);
    }

    void setConnected(boolean isConnected) {
        // Scanning is turned off once connected and back on when disconnected.
        bleManager.setScanning(!isConnected);
        if (isConnected) {
            view.showMessage(activity.getResources().getString(R.string.bluetooth_already_connected));
            // After a connection the adjust cache is saved first, then the encoded command is sent
            // as bytes over BLE; a disconnect only restarts scanning.
            AdjustCache.save(activity, "");
            bleManager.sendData(CommandEncoder.generateCommand("$S#").getBytes());
        }
    }

    void downloadSample() {
        String token = (String) SharedPrefs.get(activity, "server_token", "");
        Call<SampleBean> call = ApiClient.getInstance().getSampleList(token);
        // enqueue runs the request off the caller's thread, and Retrofit on Android delivers the
        // callbacks on the main thread.
        call.enqueue(new Callback<SampleBean>() {
            @Override
            public void onResponse(Call<SampleBean> call, Response<SampleBean> response) {
                Logger.d("获取清单");
                SampleBean bean = response.body();
                // Only a non-null body with code 1 is written to disk; any other response leaves
                // the previous file untouched.
                if (bean != null && bean.getCode() == 1) {
                    /**
                     * 储存文件
                     */
                    String sampleInfo = App.gson.toJson(bean);
                    InputStream is = new ByteArrayInputStream(sampleInfo.getBytes());
                    File file = new File(activity.getExternalFilesDir(null).getPath() + "/sample.txt");
                    // An existing copy is deleted and recreated empty, so each successful response
                    // replaces the stored list.
                    if (file.exists()) {
                        file.delete();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.d(file.getAbsolutePath());
                    // The JSON is copied in 1024-byte chunks from an in-memory stream;
                    // try-with-resources closes the output stream even when a write fails, and
                    // IOExceptions are only printed.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) > 0){
                            fos.write(buffer,0,len);
                        }

                        fos.flush();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<SampleBean> call, Throwable t) {

            }
        });
    }
}
