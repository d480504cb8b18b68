/*
 * Captures the current GL frame on request. requestShot only sets a pending flag; the next
 * processFrame call on the rendering thread reads the pixels, turns them into an upright ARGB
 * Bitmap and hands the callback either that Bitmap or, in JPEG mode, the path of a JPEG in the
 * app's files directory. The shared instance holds mode, callback and frame size, so set these
 * before the frame that takes the shot.
 */
package com.talsavia.ptsdk.utils;

import android.graphics.Bitmap;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GLScreenShot {
	public static final int MODE_JPEG = 1;
	private static final int MODE_BITMAP = 2;
	private static GLScreenShot instance;
	private ResultCallback callback;
	private static GL10 gl;

	int[] width = new int[1];
	int[] height = new int[1];

	private boolean pending = false;
	private int mode = MODE_BITMAP;

	/**
	 * Static, so it reads through the gl last stored by processFrame. The swap keeps alpha and
	 * green and exchanges the red and blue bytes: 0xFF3366CC becomes 0xFFCC6633.
	 */
	private static Bitmap readPixels(int x, int y, int width, int height) {
		LogUtils.logInfo("GLScreenShot", "SavePixels() is called");
		int pix[] = new int[width * height];
		int bt[] = new int[width * height];
		IntBuffer pixelBuffer = IntBuffer.wrap(pix);
		pixelBuffer.position(0);
		gl.glReadPixels(x, y, width, height, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, pixelBuffer);
		int i = 0;
		for (int h = 0; h < height; h++) {
			for (int w = 0; w < width; w++) {
				int pix1 = pix[i];
				int pix2 = pix1 & 0xFF00FF00;
				int pix3 = (pix1 << 16) & 0x00FF0000;
				int pix4 = (pix1 >> 16) & 0x000000FF;
				pix[i] = pix2 | pix3 | pix4;
				i++;
			}
		}
		// GL rows start at the bottom, so the first row read is written to the last bitmap row,
		// turning the image upright.
		i = 0;
		for (int a = height - 1; a >= 0; a--) {
			for (int w = 0; w < width; w++) {
				bt[w + (a * width)] = pix[i];
				i++;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(bt, width, height,
				Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	private void saveJpeg(Bitmap bitmap, String filename) {
		FileOutputStream out;
		try {
			LogUtils.logInfo("GLScreenShot", "Save JPG: " + filename);
			out = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return;
	}

	public static GLScreenShot getInstance() {
		if (instance == null) {
			instance = new GLScreenShot();
		}
		return instance;
	}

	public void requestShot() {
		LogUtils.logInfo("GLScreenShot", "shotScreen() is called");
		pending = true;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * Stores the surface size in width and height before delegating; eglGetCurrentContext needs a
	 * context that is current on the calling thread.
	 */
	public void processFrame(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		egl.eglQuerySurface(display, surface, egl.EGL_WIDTH, width);
		egl.eglQuerySurface(display, surface, egl.EGL_HEIGHT, height);
		GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
		this.processFrame(gl);
	}
	
	/**
	 * The flag is cleared even when there is no callback or the mode is neither 1 nor 2, so such a
	 * request is dropped. Width and height start at 0 and must be positive by then, or creating
	 * the bitmap fails.
	 */
	public void processFrame(GL10 gl) {
		this.gl = gl;
		if (pending) {
			if (callback != null) {
				Bitmap bitmap = readPixels(0, 0, width[0], height[0]);
				if (mode == MODE_BITMAP) {
					callback.onResult(bitmap);
				} else if ( mode == MODE_JPEG ) {
					String file = GlobalData.currentActivity.getFilesDir()
							+ "/s.jpg";
					saveJpeg(bitmap, file);
					callback.onResult(file);
				}
			}
			pending = false;
		}
	}
	
	public void setWidthHeight(int w, int h) {
		width[0] = w;
		height[0] = h;
		LogUtils.logInfo("GLScreenShot","setWidthHeight(): width =  " + width[0] + "height =  " + height[0]);
	}

}
