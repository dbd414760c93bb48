/*
 * Reports the start, progress, resends, failure and completion of a firmware upgrade.
 */
package com.solrera.oilcivil.firmware;

public interface FirmwareCallback {
    void onUpgradeStart();

    void onProgress(int index, int total);

    void onRetry(int index, int total, int retryCount);

    void onRetryExhausted();

    void onFinished();
}
