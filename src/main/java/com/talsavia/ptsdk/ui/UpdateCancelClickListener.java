package com.talsavia.ptsdk.ui;

import android.view.View;

 /**
  * Click handler for the give-up button; does nothing while the view has no listener.
  */
 class UpdateCancelClickListener implements android.view.View.OnClickListener
{

    UpdateCancelClickListener(UpdateCheckView checkView)
    {
    	owner = checkView;
    }

    public void onClick(View view)
    {
        // The listener is read at click time, so one set after this handler was made is used.
        if (owner.listener != null)
            owner.listener.onCancel();
    }

    final UpdateCheckView owner;
}
