package com.privenex.games.namnunmario;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the engine's OpenGL renderer: keeps what the frame scheduled and draws each bitmap
 * as a solid rectangle of its texture's colour, lower priorities first. World y points up, the
 * canvas's down. There is no camera (it comes with the level), so cameraRelative changes nothing.
 */
public class RenderSystem {
    private static class Element {
        DrawableBitmap bitmap;
        float x;
        float y;
        int priority;
    }

    private final ArrayList<Element> mQueue = new ArrayList<Element>();
    private final Paint mPaint = new Paint();

    /**
     * The position is copied, so the caller may move its vector on for the next bitmap.
     */
    public void scheduleForDraw(DrawableBitmap bitmap, Vector2 position, int priority,
            boolean cameraRelative) {
        Element element = new Element();
        element.bitmap = bitmap;
        element.x = position.x;
        element.y = position.y;
        element.priority = priority;
        mQueue.add(element);
    }

    /**
     * Forgets the last frame before the next one is scheduled.
     */
    public void clearQueue() {
        mQueue.clear();
    }

    public void draw(Canvas canvas) {
        // Sorts a copy, so the queue keeps its schedule order; the sort is stable, so equal
        // priorities draw in schedule order.
        ArrayList<Element> elements = new ArrayList<Element>(mQueue);
        Collections.sort(elements, new Comparator<Element>() {
            @Override
            public int compare(Element a, Element b) {
                return Integer.compare(a.priority, b.priority);
            }
        });
        for (Element element : elements) {
            mPaint.setColor(element.bitmap.getTexture().color);
            // Flips y: on a 480-high canvas, y 0 and height 32 give top 448, so the bitmap's
            // bottom sits on the canvas bottom.
            float top = canvas.getHeight() - element.y - element.bitmap.getHeight();
            canvas.drawRect(element.x, top, element.x + element.bitmap.getWidth(),
                    top + element.bitmap.getHeight(), mPaint);
        }
    }
}
