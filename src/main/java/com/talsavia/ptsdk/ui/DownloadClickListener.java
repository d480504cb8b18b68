/*
 * Click handler for the download view's cancel button: it forwards the click to the owning view's
 * TaskCallback.onCancel and does nothing when no callback is set.
 */
package com.talsavia.ptsdk.ui;

import android.view.View;

class DownloadClickListener implements android.view.View.OnClickListener
{

	final DownloadProgressView owner;
	
    DownloadClickListener(DownloadProgressView progressView)
    {
        super();
        this.owner = progressView;
    }

    public void onClick(View view)
    {
        if(owner.listener != null)
            owner.listener.onCancel();
    }
}
