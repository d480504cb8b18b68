package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Download progress screen; child ids 1-5 are set so layout rules can place views relative to each
 * other.
 */
public class DownloadProgressView extends RelativeLayout
{
	private Context context ;
	private TextView titleView ;
	private TextView progressBar ;
	private TextView sizeView ;
	private TextView percentView ;
	private TextView cancelButton ;
	TaskCallback listener;
	
    public DownloadProgressView(Context context, Handler handler, TaskCallback callback)
    {
        super(context);
        this.context = context;
        listener = callback;
        buildLayout();
    }

    public void buildLayout()
    {
    	titleView = new TextView(context);
    	titleView.setId(1);
    	progressBar = new TextView(context);
    	progressBar.setId(2);
    	sizeView = new TextView(context);
    	sizeView.setId(3);
    	percentView = new TextView(context);
    	percentView.setId(4);
    	cancelButton = new TextView(context);
    	cancelButton.setId(5);
        setBackgroundColor(-858993460);
        titleView.setText("\u6B63\u5728\u4E0B\u8F7D\u66F4\u65B0...");
        titleView.setTextSize(26F);
        titleView.setTextColor(-16777216);
        progressBar.setBackgroundColor(-9694810);
        progressBar.setHeight(50);
        percentView.setText("0%");
        percentView.setHeight(50);
        percentView.setTextSize(20F);
        percentView.setGravity(16);
        percentView.setTextColor(-16777216);
        sizeView.setText("-- / --");
        sizeView.setTextSize(20F);
        sizeView.setTextColor(-16777216);
        cancelButton.setText("\u53D6 \u6D88");
        cancelButton.setTextSize(24F);
        cancelButton.setTextColor(-1);
        cancelButton.setGravity(17);
        cancelButton.setWidth(420);
        cancelButton.setBackgroundColor(-9694810);
        cancelButton.setPadding(30, 10, 30, 10);
        cancelButton.setOnClickListener(new DownloadClickListener(this));
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.setMargins(30, 120, 30, 0);
        layoutparams.addRule(14, -1);
        addView(titleView, layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // Rule 3 is BELOW, so the bar and percent sit under the title (id 1) and the size text
        // under the bar (id 2).
        layoutparams.addRule(3, 1);
        layoutparams.setMargins(30, 30, 30, 20);
        addView(progressBar, layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, 50);
        layoutparams.addRule(3, 1);
        layoutparams.addRule(11, -1);
        layoutparams.setMargins(30, 30, 30, 20);
        addView(percentView, layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(3, 2);
        layoutparams.addRule(14, -1);
        addView(sizeView, layoutparams);
        layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(14, -1);
        layoutparams.addRule(12, -1);
        layoutparams.setMargins(0, 20, 0, 20);
        addView(cancelButton, layoutparams);
    }

    /**
     * Percentage keeps one decimal: 512 of 2048 gives round(250.0)/10 = 25.0. maxTime of 0 makes
     * it NaN or infinite.
     */
    public void updateProgress(long currenttime, long maxTime)
    {
        float f = (float)Math.round(((float)currenttime / (float)maxTime) * 1000F) / 10F;
        percentView.setText((new StringBuilder(String.valueOf(String.valueOf(f)))).append("%").toString());
        // Above 1024000 the size is shown in MB, with 100000 taken as 0.1 MB: 2500000 shows 2.5MB.
        // Integer division drops the remainder first.
        if(maxTime > 1024000L)
        {
            float f1 = (float)Math.round(currenttime / 100000L) / 10F;
            float f2 = (float)Math.round(maxTime / 100000L) / 10F;
            sizeView.setText((new StringBuilder(String.valueOf(String.valueOf(f1)))).append("MB/").append(String.valueOf(f2)).append("MB").toString());
        } else
        {
            // Below that, 100 counts as 0.1 KB: 51200 shows 512.0KB.
            float f1 = (float)Math.round(currenttime / 100L) / 10F;
            float f2 = (float)Math.round(maxTime / 100L) / 10F;
            sizeView.setText((new StringBuilder(String.valueOf(String.valueOf(f1)))).append("KB/").append(String.valueOf(f2)).append("KB").toString());
        }
        // Title changes only on an exact match with maxTime.
        if(currenttime == maxTime)
            setMainInfo("\u4E0B\u8F7D\u5B8C\u6210");
        // Bar width scales by the percentage over the view width minus 60, the 30px side margins;
        // before layout getWidth() is 0.
        progressBar.setWidth((int)(f * (float)(getWidth() - 60) / 100F));
    }

    /**
     * Acts on key-down; system keys (back, volume, menu, escape, mute) return false, down and up,
     * so they reach other handlers, all others are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean flag = true;
        LogUtils.logInfo("DownloadProgressView", (new StringBuilder("dispatchKeyEvent: ")).append(keyevent.getKeyCode()).toString());
        switch (keyevent.getKeyCode())
        {
        case 4:
        case 24:
        case 25:
        case 82:
        case 111:
        case 164:
            // let system keys pass through
            flag = false;
            break;
        default:
            // Enter, D-pad center and gamepad buttons (96-110, 188-203) all cancel, since
            // cancel is the only button.
            if (keyevent.getAction() == 0 && (keyevent.getKeyCode() == 66 || keyevent.getKeyCode() == 23 || keyevent.getKeyCode() >= 96 && keyevent.getKeyCode() <= 110 || keyevent.getKeyCode() >= 188 && keyevent.getKeyCode() <= 203) && listener != null)
                listener.onCancel();
            break;
        }
        return flag;
    }

    public void setButtonInfo(String s)
    {
        cancelButton.setText(s);
    }

    /**
     * Drops the bar, size and percent views, leaving just the title and the button below it.
     */
    public void setLargeText(String s)
    {
        removeAllViews();
        titleView.setText(s);
        Object obj = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        titleView.setLayoutParams(((android.view.ViewGroup.LayoutParams) (obj)));
        obj = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        ((android.widget.RelativeLayout.LayoutParams) (obj)).setMargins(30, 180, 30, 0);
        ((android.widget.RelativeLayout.LayoutParams) (obj)).addRule(14, -1);
        addView(titleView, ((android.view.ViewGroup.LayoutParams) (obj)));
        obj = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        ((android.widget.RelativeLayout.LayoutParams) (obj)).addRule(14, -1);
        ((android.widget.RelativeLayout.LayoutParams) (obj)).addRule(12, -1);
        ((android.widget.RelativeLayout.LayoutParams) (obj)).setMargins(0, 20, 0, 20);
        addView(cancelButton, ((android.view.ViewGroup.LayoutParams) (obj)));
    }

    public void setMainInfo(String s)
    {
        titleView.setText(s);
    }

}
