/*
 * Contract for handing a Runnable to whatever runs it.
 */
package org.tellevo.ads.common.internal;

public interface TaskExecutor {

    void execute(Runnable runnable);
}
