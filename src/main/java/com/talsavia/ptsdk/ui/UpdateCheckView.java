package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.utils.LogUtils;

 /**
  * Full-screen prompt with two buttons driven by key events; selectedButton marks the focused one.
  */
 public class UpdateCheckView extends RelativeLayout
{

    UpdateListener listener; 
    private Context context ;
    private TextView messageView ;
    private TextView updateButton ;
    private TextView cancelButton ;
    private Handler handler ;
    private TextView selectedButton ;

    public UpdateCheckView(Context context, Handler handler, UpdateListener listener)
    {
        super(context);
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        initViews();
    }

    /**
     * Alternates between the two buttons; every call paints both white with black text, then
     * paints the selection highlighted with white text.
     */
    private void toggleSelection()
    {
        selectedButton = selectedButton != updateButton ? updateButton : cancelButton;
        updateButton.setBackgroundColor(-1);
        updateButton.setTextColor(-16777216);
        cancelButton.setBackgroundColor(-1);
        cancelButton.setTextColor(-16777216);
        selectedButton.setBackgroundColor(-9694810);
        selectedButton.setTextColor(-1);
    }

    
    /**
     * Builds the message, then the update button at bottom left and cancel at bottom right.
     */
    public void initViews()
    {
        messageView = new TextView(context);
        updateButton = new TextView(context);
        cancelButton = new TextView(context);
        setBackgroundColor(-858993460);
        messageView.setText("\u68C0\u6D4B\u5230\u65B0\u7248\u672C\uFF0C\u662F\u5426\u4E0B\u8F7D\u66F4\u65B0\uFF1F");
        messageView.setTextSize(26F);
        messageView.setTextColor(-16777216);
        updateButton.setText("\u66F4 \u65B0");
        updateButton.setTextSize(24F);
        updateButton.setPadding(30, 10, 30, 10);
        updateButton.setWidth(200);
        updateButton.setGravity(17);
        updateButton.setTextColor(-16777216);
        updateButton.setOnClickListener(new UpdateClickListener(this));
        cancelButton.setText("\u653E \u5F03");
        cancelButton.setTextSize(24F);
        cancelButton.setPadding(30, 10, 30, 10);
        cancelButton.setWidth(200);
        cancelButton.setGravity(17);
        cancelButton.setTextColor(-16777216);
        cancelButton.setOnClickListener(new UpdateCancelClickListener(this));
        // Rules 14, 9, 11 and 12 are CENTER_HORIZONTAL, ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT and
        // ALIGN_PARENT_BOTTOM; -1 is TRUE.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        messageView.setLayoutParams(layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(14, -1);
        layoutparams.setMargins(30, 180, 30, 0);
        addView(messageView, layoutparams);
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        updateButton.setLayoutParams(layoutparams1);
        cancelButton.setLayoutParams(layoutparams1);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(9, -1);
        layoutparams.addRule(12, -1);
        layoutparams.setMargins(100, 50, 0, 20);
        addView(updateButton, layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(11, -1);
        layoutparams.addRule(12, -1);
        layoutparams.setMargins(0, 50, 100, 20);
        addView(cancelButton, layoutparams);
        // Set to cancel so that the toggle below starts the view with update selected.
        selectedButton = cancelButton;
        toggleSelection();
    }

    /**
     * Acts only on key-up and returns true for every event, so no key reaches views or handlers
     * past this one.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        LogUtils.logInfo("CheckerView", (new StringBuilder("dispatchKeyEvent: ")).append(keyevent.getKeyCode()).toString());
        switch (keyevent.getAction())
        {
        default:
            break;
        case 1:
            switch (keyevent.getKeyCode())
            {
            // Back (4) and Escape (111) are consumed without effect, so the prompt cannot be
            // dismissed with them.
            case 4:
            case 111:
                break;
            // D-pad left and right both switch the selection, since there are only two buttons.
            case 21:
            case 22:
                toggleSelection();
                break;
            default:
                // confirm keys trigger the currently selected button
                if ((keyevent.getKeyCode() == 66 || keyevent.getKeyCode() == 23 || keyevent.getKeyCode() >= 96 && keyevent.getKeyCode() <= 110 || keyevent.getKeyCode() >= 188 && keyevent.getKeyCode() <= 203) && listener != null)
                    if (selectedButton == cancelButton)
                        listener.onCancel();
                    else
                    if (selectedButton == updateButton)
                        listener.onConfirm();
                break;
            }
            break;
        }
        return true;
    }

}
