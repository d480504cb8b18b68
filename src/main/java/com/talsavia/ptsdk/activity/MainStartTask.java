/*
 * Calls buildMenu when run, without the overlay and readiness checks of AutoLoadTask.
 */
package com.talsavia.ptsdk.activity;

class MainStartTask
  implements Runnable
{
  MainStartTask(PTMainActivity activity)
  {
	this.activity = activity;
  }

  public void run()
  {
	this.activity.buildMenu();
  }

  final PTMainActivity activity;
}
