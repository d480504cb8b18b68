/*
 * Click handler for the update button: it calls the owning view's UpdateListener.onConfirm and
 * skips the call when no listener is set.
 */
package com.talsavia.ptsdk.ui;

import android.view.View;

 class UpdateClickListener implements android.view.View.OnClickListener
{
    
    UpdateClickListener(UpdateCheckView checkView)
    {
    	owner = checkView;
    }
    
    public void onClick(View view)
    {
        if (owner.listener != null)
            owner.listener.onConfirm();
    }

    final UpdateCheckView owner;
}
