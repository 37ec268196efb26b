/*
 * Installs as an uncaught-exception handler that records crashes whose stack contains SDK classes
 * and then passes every exception on. For SDK crashes it reports an event before forwarding the
 * exception to the handler that was the default when this object was created. If there was no such
 * handler, it ends the process. A static lock makes crashes on different threads go through one at
 * a time.
 */
package org.tellevo.ads.core.internal;

import android.os.Process;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.AdsUtils;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final IEventService eventService;
    /**
     * Static, so it serialises handling across all instances as well as all threads.
     */
    private static final Object LOCK = new Object();

    public CrashReportHandler(IEventService eventService) {
        this.eventService = eventService;
    }

    /**
     * Read while the object is being built, so it must be created before being set as the default
     * handler; otherwise it would capture itself.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        synchronized (CrashReportHandler.LOCK) {
            handleException(t, e);
        }
    }

    private void handleException(Thread t, Throwable e) {
        // 只有 SDK 相关异常才上报
        if (isSdkException(e)) {
            reportCrash(e);
        }
        //上报完成后调用默认处理(一般导致应用被关闭)
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            //如果没有默认的处理就直接结束程序
            killProcess();
        }
    }

    /**
     * 判断是否为SDK抛出的异常
     * @param throwable 抛出对对象
     */
    private boolean isSdkException(Throwable throwable) {
        // 检查堆栈中是否包含 SDK 包名
        for (Throwable e = throwable; e != null; e = e.getCause()) {
            // The whole cause chain is checked, so an SDK frame found only in a wrapped cause
            // still counts.
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                if (element.getClassName().startsWith("org.tellevo.ads")
                    || element.getClassName().startsWith("com.beesads.sdk")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void killProcess() {
        try {
            // 终止当前进程
            Process.killProcess(Process.myPid());
            // Exit code 10 is a fallback in case killProcess has not already ended the process.
            System.exit(10);
        } catch (Exception e) {
            // ignore
        }
    }

    private void reportCrash(Throwable e) {
        String crashInfo = AdsUtils.getCrashInfo(e);
        // 上报崩溃
        eventService.addEvent(AdsEvent.buildCrashEvent(crashInfo));
    }

}
