/*
 * Runs submitted tasks one at a time, in submission order, on a single pool thread. Up to 128
 * tasks wait in the queue. A task arriving while the queue is full is not run; the rejection
 * handler only logs it instead of throwing.
 */
package org.tellevo.ads.common.internal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.log.AdsLog;

public class WorkExecutor implements TaskExecutor {

  private final ThreadPoolExecutor executor;

  public WorkExecutor() {
    executor = new ThreadPoolExecutor(
      1,
      1,
      0, TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue<>(128),
      new NamedThreadFactory("Work"),
      ((r, executor) -> AdsLog.e("Runnable [%s] rejected from [%s] ", r.toString(), "Work"))
    );
  }

  @Override
  public void execute(Runnable command) {
    executor.execute(command);
  }

}
