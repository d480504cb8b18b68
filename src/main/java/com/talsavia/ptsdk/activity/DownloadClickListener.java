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

  public void onClick(View paramView)
  {
	this.activity.moreGameShadow.setVisibility(View.VISIBLE);
	this.activity.startGameShadow.setVisibility(View.GONE);
	this.activity.startGameButton.setVisibility(View.VISIBLE);
	this.activity.moreGameButton.setVisibility(View.GONE);
	if (this.activity.downloader == null)
	{
	  this.activity.resourceLoader = new DownloadView(this.activity, this.activity.handler, null);
	  DownloadCallback localDownloadCallback = new DownloadCallback(this.activity);
	  this.activity.downloader = new UpgradeHelper(this.activity, localDownloadCallback);
	  this.activity.downloader.deleteFile(this.activity.getFilesDir().getParent() + "/" + "pt.apk");
	  this.activity.downloader.checkUpgrade("http://front.gamestore.example/resource/sdk/?channel=gamestore");
	  this.activity.addOverlay(this.activity.resourceLoader);
	}
  }

  final PTMainActivity activity;
}
