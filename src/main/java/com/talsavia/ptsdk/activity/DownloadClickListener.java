/*
 * Click handler that switches the menu to its more-games state and, if no download is under way,
 * starts one. It creates a DownloadView and an UpgradeHelper wired to DownloadCallback, deletes
 * any old pt.apk, requests upgrade info and shows the view as an overlay.
 */
package com.talsavia.ptsdk.activity;

import android.view.View;

import com.talsavia.ptsdk.ui.DownloadView;
import com.talsavia.ptsdk.utils.UpgradeHelper;

class DownloadClickListener implements View.OnClickListener
{
  DownloadClickListener(PTMainActivity activity)
  {
	this.activity = activity;
  }

  public void onClick(View view)
  {
	this.activity.moreGameShadow.setVisibility(View.VISIBLE);
	this.activity.startGameShadow.setVisibility(View.GONE);
	this.activity.startGameButton.setVisibility(View.VISIBLE);
	this.activity.moreGameButton.setVisibility(View.GONE);
	// The handler sets downloader back to null after completion or failure, so a second click
	// during a running download does nothing.
	if (this.activity.downloader == null)
	{
	  this.activity.downloadView = new DownloadView(this.activity, this.activity.handler, null);
	  this.activity.downloader = new UpgradeHelper(this.activity, new DownloadCallback(this.activity));
	  this.activity.downloader.deleteFile(this.activity.getFilesDir().getParent() + "/" + "pt.apk");
	  this.activity.downloader.checkUpgrade("http://front.gamestore.example/resource/sdk/?channel=gamestore");
	  this.activity.addOverlay(this.activity.downloadView);
	}
  }

  final PTMainActivity activity;
}
