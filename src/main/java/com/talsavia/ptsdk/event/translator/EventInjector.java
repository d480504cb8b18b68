/*
 * Moves event injection onto a dedicated HandlerThread. Each inject method wraps its event in a
 * Message tagged by kind (1 touch, 2 generic motion, 3 key) and queues it to an InjectEventHandler
 * bound to that thread's looper. Callers return without waiting for the injection, and messages
 * are handled in the order sent.
 */
package com.talsavia.ptsdk.event.translator;

import android.app.Instrumentation;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talsavia.ptsdk.utils.LogUtils;

public class EventInjector {
  static Instrumentation instrumentation = new Instrumentation();

  private static EventInjector instance;
  
  /**
   * Field initializers run before this body wherever they are written, so injectThread already
   * exists here, and getLooper waits until the started thread has its looper. Each instance starts
   * its own thread.
   */
  public EventInjector() {
    injectThread.start();
    handler = new InjectEventHandler(this, injectThread.getLooper());
  }
  
  private InjectEventHandler handler;
  /**
   * The thread runs at THREAD_PRIORITY_URGENT_AUDIO, a high scheduling priority.
   */
  private HandlerThread injectThread = new HandlerThread("InjectEvent",
      Process.THREAD_PRIORITY_URGENT_AUDIO);
  
  public static EventInjector getInstance() {
    if(instance == null) instance = new EventInjector();
    return instance;
  }

  public void injectKeyEvent(KeyEvent event) {
    Message msg = Message.obtain();
    msg.what = 3;
    msg.obj = event;
    handler.sendMessage(msg);
  }

  public void injectMotionEvent(MotionEvent event) {
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = event;
    handler.sendMessage(msg);
  }
  
  public void injectGenericMotionEvent(MotionEvent event) {
	  LogUtils.logInfo("injectGenericMotionEvent------>", "source="+event.getSource()+", devid="+event.getDeviceId());
	  Message msg = Message.obtain();
	  msg.what = 2;
	  msg.obj = event;
	  handler.sendMessage(msg);
  }
}
