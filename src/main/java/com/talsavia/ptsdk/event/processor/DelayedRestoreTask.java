/*
 * Runs a restore sequence once each time it is armed. It waits 300 ms, then pauses and resumes
 * through GrapeManager unless AppConfig.skipPauseResume is set. It then refreshes the overlay menu
 * view, reports the restore and disarms itself.
 */
package com.talsavia.ptsdk.event.processor;

import com.talsavia.ptsdk.analytics.Analytics;
import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;

class DelayedRestoreTask implements Runnable {
  final FunctionProcessor owner;
  /**
   * Arming flag. run does nothing unless it is true and clears it after one pass, so each caller
   * creates a fresh task and sets it first.
   */
  public boolean         scheduled;

  DelayedRestoreTask(FunctionProcessor processor) {
    this.owner = processor;
    this.scheduled = false;
  }

  @Override
  public void run() {
    if (this.scheduled) {
      try {
        Thread.sleep(300L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (!AppConfig.skipPauseResume) {
        GrapeManager.forcePause();
        GrapeManager.forceResume();
      }

      GlobalData.overlayManager.refreshMenuView();
      Analytics.onRestore();
      this.scheduled = false;
    }
  }
}
