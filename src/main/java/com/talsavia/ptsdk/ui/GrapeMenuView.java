package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.talsavia.ptsdk.tips.MenuHandler;

/**
 * The SDK menu panel: the menu tag (the game title) over a four-step level meter, one step lit per
 * level flag that TipsController.setMenuMode set. The panel slides in from the left edge: state 1
 * moves it on by a quarter of its width per frame, the first frame after delay ms, and the handler's
 * message 0 redraws it. It stays hidden until it stands fully in, then it is visible. All fields are
 * static, shared with TipsController, which resets them when it closes the menu.
 */
public class GrapeMenuView extends View
{
	public static boolean level1 = false;
	public static boolean level2 = false;
	public static boolean level3 = false;
	public static boolean level4 = false;
	public static boolean hidden = false;
	public static boolean visible = false;
	public static int state = 1;
	public static int offset = 0;
	public static int delay = 200;
	public static String menuTag = "";

	private MenuHandler handler;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GrapeMenuView(Context context, MenuHandler handler)
	{
		super(context);
		this.handler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The panel is a third of the view's width. Offset is how far it has slid in, so at offset
		// 0 it lies fully off the left edge.
		int panel = getWidth() / 3;
		int height = getHeight();
		int left = offset - panel;
		paint.setColor(0xE0203048);
		canvas.drawRect(left, 0, left + panel, height, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 16f);
		canvas.drawText(menuTag, left + panel / 10f, height / 6f, paint);
		boolean[] levels = { level1, level2, level3, level4 };
		// Each meter bar is a sixth of the panel wide, and bars start 1.2 bar widths apart.
		int step = panel / 6;
		for (int i = 0; i < levels.length; i++)
		{
			// A lit step is solid green, an unlit one a grey outline.
			paint.setColor(levels[i] ? 0xFF40C040 : 0xFF808080);
			paint.setStyle(levels[i] ? Paint.Style.FILL : Paint.Style.STROKE);
			float x = left + panel / 10f + i * step * 1.2f;
			// Bar i is step*(i+1)/4 tall with a shared bottom edge. With step 50 the bars are
			// 12.5, 25, 37.5 and 50.
			canvas.drawRect(x, height / 4f + (3 - i) * step / 4f, x + step, height / 4f + step, paint);
		}
		// The loop may leave STROKE set, and the next frame's panel rectangle must be filled.
		paint.setStyle(Paint.Style.FILL);
		if (state == 1)
		{
			// At least 1 px per frame, so a narrow panel still arrives. With width 900 the panel
			// is 300, moves 75 per frame and is in after 4 frames.
			offset += Math.max(1, panel / 4);
			// Clamping stops an overshoot from drawing past its place. State 0 ends the slide.
			if (offset >= panel)
			{
				offset = panel;
				state = 0;
				hidden = false;
				visible = true;
			}
			// Every sliding frame books the next one, including the last, which then draws still.
			// Only the first waits delay (200); later ones wait 40 until the fields are reset.
			handler.sendEmptyMessageDelayed(0, delay);
			delay = 40;
		}
	}
}
