/*
 * Click handler with the same effect as BackToMainClickListener: it restores the start-game layout
 * of shadows and buttons, then calls launchOriginalMain only when loadBackground returns true.
 */
package com.talsavia.ptsdk.activity;

import android.view.View;

class ReturnToMainClickListener
  implements View.OnClickListener
{
  ReturnToMainClickListener(PTMainActivity activity)
  {
	this.activity = activity;
  }

  public void onClick(View view)
  {
	this.activity.moreGameShadow.setVisibility(View.GONE);
	this.activity.startGameShadow.setVisibility(View.VISIBLE);
	this.activity.moreGameButton.setVisibility(View.VISIBLE);
	this.activity.startGameButton.setVisibility(View.GONE);
	if (this.activity.loadBackground())
	  this.activity.launchOriginalMain();
  }

  final PTMainActivity activity;
}
