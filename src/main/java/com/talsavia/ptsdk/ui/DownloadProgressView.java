/*
 * A download panel with a title, a bar drawn as a coloured TextView whose width grows, a size
 * label, a percent label and a cancel button. The views are positioned by RelativeLayout rules
 * that refer to view ids 1 and 2. The caller feeds byte counts to updateProgress, which refreshes
 * the labels and bar width. The cancel button, or a confirm key from a remote or gamepad, reaches
 * TaskCallback.onCancel. setLargeText swaps the layout for just the title and the button.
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
    	// These ids are what the BELOW rules further down refer to: 1 is the title and 2 is the
    	// bar.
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
        titleView.setTextColor(Color.BLACK);
        progressBar.setBackgroundColor(-9694810);
        // The bar has no text, so its visible length is the width that updateProgress sets, and
        // the fixed height keeps it in line with the percent label.
        progressBar.setHeight(50);
        percentView.setText("0%");
        percentView.setHeight(50);
        percentView.setTextSize(20F);
        percentView.setGravity(Gravity.CENTER_VERTICAL);
        percentView.setTextColor(Color.BLACK);
        sizeView.setText("-- / --");
        sizeView.setTextSize(20F);
        sizeView.setTextColor(Color.BLACK);
        cancelButton.setText("\u53D6 \u6D88");
        cancelButton.setTextSize(24F);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setWidth(420);
        cancelButton.setBackgroundColor(-9694810);
        cancelButton.setPadding(30, 10, 30, 10);
        cancelButton.setOnClickListener(new DownloadClickListener(this));
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(30, 120, 30, 0);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        addView(titleView, layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The percent label is also placed below the title but aligned right, so it shares the
        // bar's row.
        layoutparams.addRule(BELOW, 1);
        layoutparams.setMargins(30, 30, 30, 20);
        addView(progressBar, layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 50);
        layoutparams.addRule(BELOW, 1);
        layoutparams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        layoutparams.setMargins(30, 30, 30, 20);
        addView(percentView, layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The size label goes under the bar (id 2), centred.
        layoutparams.addRule(BELOW, 2);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        addView(sizeView, layoutparams);
        // The cancel button is pinned to the bottom centre, independent of the other views.
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        layoutparams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutparams.setMargins(0, 20, 0, 20);
        addView(cancelButton, layoutparams);
    }

    /**
     * Percentage keeps one decimal: 512 of 2048 gives round(250.0)/10 = 25.0. totalBytes of 0 makes
     * it NaN or infinite.
     */
    public void updateProgress(long downloadedBytes, long totalBytes)
    {
        float percent = (float)Math.round(((float)downloadedBytes / (float)totalBytes) * 1000F) / 10F;
        percentView.setText((new StringBuilder(String.valueOf(percent))).append("%").toString());
        // Above 1,024,000 bytes, sizes are shown in steps of 1,000,000 bytes: 2,500,000 becomes
        // 2,500,000 / 100000 = 25, and 25 / 10 = 2.5 "MB". Integer division truncates before
        // Math.round, so values are cut down rather than rounded. Smaller totals use 1000-byte
        // steps, so 51,250 becomes 512 / 10 = 51.2 "KB".
        if(totalBytes > 1024000L)
        {
            float downloadedSize = (float)Math.round(downloadedBytes / 100000L) / 10F;
            float totalSize = (float)Math.round(totalBytes / 100000L) / 10F;
            sizeView.setText((new StringBuilder(String.valueOf(downloadedSize))).append("MB/").append(String.valueOf(totalSize)).append("MB").toString());
        } else
        {
            float downloadedSize = (float)Math.round(downloadedBytes / 100L) / 10F;
            float totalSize = (float)Math.round(totalBytes / 100L) / 10F;
            sizeView.setText((new StringBuilder(String.valueOf(downloadedSize))).append("KB/").append(String.valueOf(totalSize)).append("KB").toString());
        }
        // Title changes only on an exact match with totalBytes.
        if(downloadedBytes == totalBytes)
            setMainInfo("\u4E0B\u8F7D\u5B8C\u6210");
        // Bar width is the percent of the view width minus 60, matching the bar's 30 px left and
        // right margins: 25.0% of a width of 1060 gives 250. Before layout, getWidth() is 0, so
        // the result is not positive.
        progressBar.setWidth((int)(percent * (float)(getWidth() - 60) / 100F));
    }

    /**
     * Acts on key-down; system keys (back, volume, menu, escape, mute) return false, down and up,
     * so they reach other handlers, all others are consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean consumed = true;
        LogUtils.logInfo("DownloadProgressView", (new StringBuilder("dispatchKeyEvent: ")).append(keyevent.getKeyCode()).toString());
        switch (keyevent.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            // let system keys pass through
            consumed = false;
            break;
        default:
            // Confirm keys are Enter, D-pad centre, gamepad A through Mode, and buttons 1 to 16.
            // They act only on ACTION_DOWN, so one press fires onCancel once rather than again on
            // release.
            if (keyevent.getAction() == KeyEvent.ACTION_DOWN && (keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyevent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || keyevent.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_A && keyevent.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_MODE || keyevent.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_1 && keyevent.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_16) && listener != null)
                listener.onCancel();
            break;
        }
        return consumed;
    }

    public void setButtonInfo(String s)
    {
        cancelButton.setText(s);
    }

    /**
     * Removes every child and re-adds only the title, lowered to a 180 px top margin, and the
     * cancel button. The bar, size and percent views stay referenced, so updateProgress still sets
     * them, but nothing shows.
     */
    public void setLargeText(String s)
    {
        removeAllViews();
        titleView.setText(s);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(30, 180, 30, 0);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        addView(titleView, layoutparams);
        layoutparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(CENTER_HORIZONTAL, TRUE);
        layoutparams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        layoutparams.setMargins(0, 20, 0, 20);
        addView(cancelButton, layoutparams);
    }

    public void setMainInfo(String s)
    {
        titleView.setText(s);
    }

}
