/*
 * Turns stick offsets into a touch gesture for one of two sticks, each tracked in its own state
 * slot. Leaving the dead zone presses at the configured center, further movement drags to the
 * center plus offset times gpCodes[4], and returning to the dead zone releases at the center. A
 * call that changes nothing returns null. Both sticks start released.
 */
package com.talsavia.ptsdk.event.processor;

import android.annotation.SuppressLint;

import com.talsavia.ptsdk.manager.TouchEventFactory;
import com.talsavia.ptsdk.manager.globaldata.DispatchableEvent;

public class JoystickProcessor extends EventProcessor {
	/**
	 * 单例模式
	 */
	private static JoystickProcessor inst;
	private JoystickProcessor() {
		axisState[0] = 1;
		axisState[1] = 1;
	}
	public static JoystickProcessor getInstance() {
		if(inst == null) {
			inst = new JoystickProcessor();
		}
		return inst;
	}
	
	/*
	 * 摇杆状态，0为按下，1为抬起，2为移动
	 */
	private short axisState[] = new short[2];

	/*
	 * 当前的轴值
	 */
	private float axisX[] = new float[2];
	private float axisY[] = new float[2];
	
	@Override
	@SuppressLint("NewApi") 
	public DispatchableEvent process()
	{
		final short action_none = -1;
		int axisIndex = 1;

		//获取轴索引
		if(gpCodes[0] == 241) {
			// Source code 241 uses slot 0; every other source code shares slot 1.
			axisIndex = 0;
		}
		

		//原坐标X，Y及最大偏移
		int x = gpCodes[2];
		int y = gpCodes[3];
		int max = gpCodes[4];

		//直接获取偏移的X和Y值，代表长度占最大长度的比例
		axisX[axisIndex] = inputEvent.xOffset;
		axisY[axisIndex] = inputEvent.yOffset;

		// An offset of exactly 0.2 on one axis, with the other below it, matches neither branch
		// below and sends nothing.
		int tsX = 0;
		int tsY = 0;
		int actionId = action_none;

		//行为：0代表按下，1代表抬起，2代表移动
		if(Math.abs(axisX[axisIndex]) < 0.2f && Math.abs(axisY[axisIndex]) < 0.2f) {
			//本次无移动：若之前摇杆未抬起，触发摇杆抬起事件，否则不触发事件
			if(axisState[axisIndex] != 1) {
				axisState[axisIndex] = 1;
				actionId = 1;
				tsX = x;
				tsY = y;
			}
		} else if(Math.abs(axisX[axisIndex]) > 0.2f || Math.abs(axisY[axisIndex]) > 0.2f) {
			if(axisState[axisIndex] == 1) {//如果摇杆本次有移动，且之前摇杆是静止的，触发摇杆按下事件
				// The first call outside the dead zone only presses at the center; the offset is
				// applied from the next call on.
				axisState[axisIndex] = 0;
				actionId = 0;
				tsX = x;
				tsY = y;				
			} else {//如果摇杆本次有移动，且之前摇杆是移动，触发摇杆移动事件
				axisState[axisIndex] = 2;
				actionId = 2;
				// Example: x=500, y=300, max=100, offsets 0.5 and -0.25 give a move to 550,275;
				// the int cast truncates toward zero.
				x += (int) (max * axisX[axisIndex]);
				y += (int) (max * axisY[axisIndex]);
				tsX = x;
				tsY = y;
				axisState[axisIndex] = 2;
			}
		}

		// Down, move and up all pass the same gpCodes[0] as the first argument of
		// createTouchEvents.
		return (actionId == action_none) ? null : 
			new DispatchableEvent(12,TouchEventFactory.createTouchEvents(gpCodes[0], tsX, tsY, actionId), null);
	}
}
