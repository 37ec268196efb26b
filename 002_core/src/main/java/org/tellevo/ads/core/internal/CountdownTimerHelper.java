/*
 * Wraps an Android CountDownTimer that ticks once a second so it can be paused and resumed.
 * remainingMillis holds the last reported time left, and resume restarts a fresh timer from that
 * value. Every start, tick and finish is passed to the listener as an event code together with
 * remainingMillis.
 */
package org.tellevo.ads.core.internal;

import android.os.CountDownTimer;

public class CountdownTimerHelper {

    private CountDownTimer timer;
    private CountdownListener listener;

    /**
     * Updated on each tick, so after a pause the countdown resumes from the last tick rather than
     * from the exact moment of pausing.
     */
    private long remainingMillis; // 记录剩余时间
    private boolean running; // 标记是否在计时

    private void startCountdown(long millisInFuture) {
        // Only the timer field is replaced, so a running countdown is cancelled before a second
        // one is created for the same helper.
        if (running && timer != null) {
            timer.cancel(); // 先取消旧的
        }
        running = true; // 标记为已启动

        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每秒的通知事件
                remainingMillis = millisUntilFinished;
                // 每秒的通知事件 (2 = tick)
                notifyListener(2);
            }

            @Override
            public void onFinish() {
                // 计时结束的通知事件
                remainingMillis = 0;
                // 计时结束的通知事件 (3 = finished)
                notifyListener(3);
                // 完全退出
                CountdownTimerHelper.this.cancel();
            }
        };
        timer.start();
    }

    /**
     * 开始普通的倒计时
     * @param durationMillis 需要倒计时的时间
     */
    public void start(long durationMillis) {
        remainingMillis = durationMillis;
        // remainingMillis is set before the timer starts so that the start event reports the full
        // duration.
        startCountdown(durationMillis);
        // 通知开始状态 (1 = start)
        notifyListener(1);
    }

    /**
     * 暂停计时器
     */
    public void pause() {
        if (timer != null && running) {
            // cancel keeps remainingMillis, so resume can continue from it.
            cancel();
        }
    }

    /**
     * 恢复计时器
     */
    public void resume() {
        // Also restarts after a full cancel as long as time was left, because cancel does not
        // clear remainingMillis.
        if (!running && remainingMillis > 0) {
            startCountdown(remainingMillis);
        }
    }

    /**
     *  完全终止计时器
     */
    public void cancel() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 添加事件通知监听
     * @param listener 实现类
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 事件通知
     */
    public void notifyListener(int event) {
        if (listener != null) {
            listener.onEvent(event, remainingMillis);
        }
    }

}
