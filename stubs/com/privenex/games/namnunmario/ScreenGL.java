/*
 * Stand-in for the game's OpenGL context (GL10), which this host has no renderer for. The game's render
 * loop stand-in hands GLScreenShot one of these per frame. Only glReadPixels works: it draws the view into
 * a Bitmap and writes the asked region into the buffer in GL's layout (RGBA bytes, bottom row first).
 * Like a renderer's onSurfaceChanged, of() tells GLScreenShot the surface size when it changes.
 */
package com.privenex.games.namnunmario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talsavia.ptsdk.utils.GLScreenShot;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class ScreenGL {
	private static int surfaceWidth = -1;
	private static int surfaceHeight = -1;

	private ScreenGL() {
	}

	public static GL10 of(final View view) {
		if (view.getWidth() != surfaceWidth || view.getHeight() != surfaceHeight) {
			surfaceWidth = view.getWidth();
			surfaceHeight = view.getHeight();
			GLScreenShot.getInstance().setWidthHeight(surfaceWidth, surfaceHeight);
		}
		return (GL10) Proxy.newProxyInstance(ScreenGL.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Unlike a real GL context, every call but glReadPixels does nothing, and
					// glReadPixels ignores format and type, always writing RGBA bytes.
					if (method.getName().equals("glReadPixels"))
						readPixels(view, (Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], args[6]);
					return null;
				});
	}

	private static void readPixels(View view, int x, int y, int width, int height, Object out) {
		int viewHeight = view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), viewHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] argb = new int[width];
		ByteBuffer rgba = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
		for (int row = 0; row < height; row++) {
			// GL's row 0 is the bottom of the screen
			bitmap.getPixels(argb, 0, width, x, viewHeight - 1 - (y + row), width, 1);
			for (int c : argb)
				rgba.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
		}
		rgba.flip();
		if (out instanceof IntBuffer)
			((IntBuffer) out).put(rgba.asIntBuffer());
		else
			((ByteBuffer) out).put(rgba);
	}
}
