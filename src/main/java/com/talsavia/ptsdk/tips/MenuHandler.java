package com.talsavia.ptsdk.tips;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs TipsController's menu window work on the main thread, in message order: 0 redraws the menu
 * view, 1 opens the menu (initGrapeMenu, then addMenuView), 2 closes it (removeMenuView).
 */
public class MenuHandler extends Handler
{
	private static MenuHandler instance = null;

	private MenuHandler()
	{
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
	}

	public static MenuHandler getInstance()
	{
		if (null == instance)
		{
			instance = new MenuHandler();
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg)
	{
		TipsController controller = TipsController.getInstance();
		switch (msg.what)
		{
		case 0:
			controller.refreshMenuView();
			break;
		case 1:
			// The menu is built before it is added, so the view exists when it goes into the
			// window.
			controller.initGrapeMenu();
			controller.addMenuView();
			break;
		case 2:
			controller.removeMenuView();
			break;
		default:
			break;
		}
	}
}
