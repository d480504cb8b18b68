/*
 * A prompt panel with a message and two buttons, update on the left and cancel on the right,
 * usable by touch or by keys. Clicks go through UpdateClickListener and UpdateCancelClickListener.
 * Key events go to dispatchKeyEvent, where left or right swaps the highlighted button and a
 * confirm key calls UpdateListener.onConfirm or onCancel for the highlighted one. selectedButton
 * is the state shared by toggleSelection and dispatchKeyEvent.
 */
package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.utils.LogUtils;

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
     * Any value other than updateButton, including null, selects updateButton, and updateButton
     * selects cancelButton. Both buttons are reset to white and black first, so only the newly
     * selected one keeps the highlight colours.
     */
    private void toggleSelection()
    {
        selectedButton = selectedButton != updateButton ? updateButton : cancelButton;
        updateButton.setBackgroundColor(Color.WHITE);
        updateButton.setTextColor(Color.BLACK);
        cancelButton.setBackgroundColor(Color.WHITE);
        cancelButton.setTextColor(Color.BLACK);
        selectedButton.setBackgroundColor(-9694810);
        selectedButton.setTextColor(Color.WHITE);
    }

    
    public void initViews()
    {
        messageView = new TextView(context);
        updateButton = new TextView(context);
        cancelButton = new TextView(context);
        setBackgroundColor(-858993460);
        messageView.setText("\u68C0\u6D4B\u5230\u65B0\u7248\u672C\uFF0C\u662F\u5426\u4E0B\u8F7D\u66F4\u65B0\uFF1F");
        messageView.setTextSize(26F);
        messageView.setTextColor(Color.BLACK);
        updateButton.setText("\u66F4 \u65B0");
        updateButton.setTextSize(24F);
        updateButton.setPadding(30, 10, 30, 10);
        updateButton.setWidth(200);
        updateButton.setGravity(Gravity.CENTER);
        updateButton.setTextColor(Color.BLACK);
        updateButton.setOnClickListener(new UpdateClickListener(this));
        cancelButton.setText("\u653E \u5F03");
        cancelButton.setTextSize(24F);
        cancelButton.setPadding(30, 10, 30, 10);
        cancelButton.setWidth(200);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setOnClickListener(new UpdateCancelClickListener(this));
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        layoutparams.setMargins(30, 180, 30, 0);
        addView(messageView, layoutparams);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        updateButton.setLayoutParams(buttonParams);
        cancelButton.setLayoutParams(buttonParams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(ALIGN_PARENT_LEFT, TRUE);
        layoutparams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutparams.setMargins(100, 50, 0, 20);
        addView(updateButton, layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutparams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutparams.setMargins(0, 50, 100, 20);
        addView(cancelButton, layoutparams);
        // Preselecting cancelButton and then toggling leaves updateButton highlighted at start.
        // Without the toggle, neither button would be highlighted.
        selectedButton = cancelButton;
        toggleSelection();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        LogUtils.logInfo("CheckerView", (new StringBuilder("dispatchKeyEvent: ")).append(keyevent.getKeyCode()).toString());
        // Only ACTION_UP events act. Down events fall to the default branch and are still consumed
        // by the return below.
        switch (keyevent.getAction())
        {
        default:
            break;
        case KeyEvent.ACTION_UP:
            switch (keyevent.getKeyCode())
            {
            // Back and Escape do nothing here, and since the method returns true they neither
            // dismiss the view nor reach other handlers.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                break;
            // With two buttons, left and right both just swap the selection.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toggleSelection();
                break;
            default:
                // confirm keys trigger the currently selected button
                if ((keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyevent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || keyevent.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_A && keyevent.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_MODE || keyevent.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_1 && keyevent.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_16) && listener != null)
                    if (selectedButton == cancelButton)
                        listener.onCancel();
                    else
                    if (selectedButton == updateButton)
                        listener.onConfirm();
                break;
            }
            break;
        }
        // Every key is reported as consumed, including volume keys, unlike DownloadProgressView,
        // which lets system keys pass.
        return true;
    }

}
