/*
 * Builds the activity's menu when run, but only if no overlay is shown and resourcesReady is still
 * false.
 */
package com.talsavia.ptsdk.activity;

class AutoLoadTask implements Runnable
{
  final PTMainActivity activity;

  AutoLoadTask(PTMainActivity activity)
  {
	this.activity = activity;
  }

  public void run()
  {
	if ((this.activity.overlayView == null) && (!this.activity.resourcesReady))
	  this.activity.buildMenu();
  }
}
