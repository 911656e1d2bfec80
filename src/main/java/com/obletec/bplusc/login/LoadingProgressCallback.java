/*
 * Drives the loading dialog's timer loop by reading and writing the fields of
 * LoadingDialogFragment directly. Each message advances the shared progress counter, updates the
 * bar and may swap the welcome text. Below 55 it re-posts message 0 on timeoutHandler to schedule
 * the next step. At 55 or more it reports a result code on callbackHandler and cancels the dialog.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.norvovik.client.R;

// 每次消息推进加载进度条并轮换欢迎文字
class LoadingProgressCallback implements Handler.Callback {
    final LoadingDialogFragment d;

    LoadingProgressCallback(LoadingDialogFragment d) {
        this.d = d;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once cancelled, progress jumps by 4 per message so the bar runs out quickly.
        if (d.cancelled) {
            d.progress += 4;
        } else {
            d.progress++;
        }

        d.progressBar.setProgress(d.progress);

        // Worked case: not cancelled, not WAP, so the modulus is 3 and the texts go 1, 2, then 3
        // when progress mod 3 is 0. Under WAP the modulus is 4, giving texts 1, 2, 3 and then 4.
        // When cancelled, the modulus is 30 and the text changes only when progress mod 30 is 10,
        // 20 or 0.
        int interval = d.cancelled ? 10 : 1;
        int gapTime = 3;
        if (NetworkType.MOBILE_WAP == NetworkManager.getInstance().getProxyType()) {
            gapTime = 4;
        }

        if (d.progress % (gapTime * interval) == interval * 1) {
            d.welcomeText.setText(R.string.loading_welcome_text1);
        } else if (d.progress % (gapTime * interval) == interval * 2) {
            d.welcomeText.setText(R.string.loading_welcome_text2);
        } else if (d.progress % (gapTime * interval) == interval * 3) {
            d.welcomeText.setText(R.string.loading_welcome_text3);

        } else if (d.progress % (interval * gapTime) == 0) {
            if (NetworkType.MOBILE_WAP == NetworkManager.getInstance().getProxyType()) {
                d.welcomeText.setText(R.string.loading_welcome_text4);
            } else {
                d.welcomeText.setText(R.string.loading_welcome_text3);
            }
        }
        // Normal finish: every pending timer message is dropped and 201 is sent. The method
        // returns true here, unlike the other paths.
        if (d.progress >= 55 && !d.cancelled) {

            d.timeoutHandler.removeCallbacksAndMessages(null);
            if (d.callbackHandler != null) {
                d.callbackHandler.sendEmptyMessage(201);
            }

            d.cancel();

            return true;

        } else if (d.progress >= 55 && d.cancelled) {
            // Only message 0 is removed. The cancelled finish sends 200 when the network is
            // available and 201 otherwise.
            d.timeoutHandler.removeMessages(0);

            if (d.callbackHandler != null) {
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    d.callbackHandler.sendEmptyMessage(200);
                } else {
                    d.callbackHandler.sendEmptyMessage(201);
                }
            }

            d.cancel();

        } else if (d.progress < 55 && d.cancelled) {
            // A zero delay makes the cancelled run step back-to-back until it reaches 55.
            d.timeoutHandler.sendEmptyMessageDelayed(0, 0);

        } else if (d.progress < 55 && !d.cancelled) {
            // One step per second, so an uncancelled load takes about 55 seconds to reach 55.
            d.timeoutHandler.sendEmptyMessageDelayed(0, 1000);

        }

        return false;
    }
}
