/*
 * Creates the threads for a named executor pool. Each thread is a daemon, is named from the
 * lowercased pool name plus a counter starting at 1 (for example "wgt-work-pool-1"), and logs any
 * uncaught exception through AdsLog.
 */
package org.tellevo.ads.common.internal;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.tellevo.ads.common.log.AdsLog;

public class NamedThreadFactory implements ThreadFactory {
  private final String poolName;

  /**
   * Shared by every thread this factory creates, so the numbers in thread names keep rising within
   * one pool.
   */
  private final AtomicInteger threadNumber = new AtomicInteger(1);

  public NamedThreadFactory(String name) {
    this.poolName = name;
  }

  @Override
  public Thread newThread(Runnable r) {
    final Thread t = new Thread(r);
    // NORM_PRIORITY is 5, so pool threads run at priority 9.
    t.setPriority(Thread.NORM_PRIORITY + 4);
    t.setName(String.format(Locale.US, "wgt-%s-pool-%d", poolName.toLowerCase(), threadNumber.getAndIncrement()));
    t.setDaemon(true);

    t.setUncaughtExceptionHandler((thread, throwable) -> {
      final String msg = String.format("Thread [%s] with error [%s]", thread.getName(), throwable.getMessage());
      AdsLog.eTag("ThreadFactory", msg);
    });

    return t;
  }

}
