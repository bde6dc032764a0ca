/*
 * Checks how the label editor's canvas turns touches into selection, moves and resizes of shape
 * elements. setUp fixes a 400 x 240 label on a 1000 x 1000 view at scale 2, shifted by (100, 40),
 * so each test can work in label units. send maps such a point to the screen as (100 + 2x, 40 +
 * 2y), and drag sends down, move and up as one gesture. Shapes go into the shared template through
 * shape, and a later one lies above earlier ones. Each test first selects an element with a
 * zero-length drag, then drags its body or its corner handles.
 */
package com.example.Tobaccoprinter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.Tobaccoprinter.model.LabelElement;
import com.example.Tobaccoprinter.model.LabelTemplate;
import com.example.Tobaccoprinter.model.ShapeElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hit-testing and geometry of the editor's canvas: a 400 x 240 label shown at scale 2 from (100, 40). */
@RunWith(RobolectricTestRunner.class)
public class EditorCanvasViewTest {

    /**
     * JUnit builds the class anew for each test method, so each test has its own template
     * instance.
     */
    private final LabelTemplate template = new LabelTemplate();
    private EditorCanvasView canvas;

    @Before
    public void setUp() {
        canvas = new EditorCanvasView(RuntimeEnvironment.getApplication(), null);
        canvas.setTemplate(template);
        // The label size in canvas units bounds hit-testing, moves and resizes: a tap at x 420
        // falls outside it, and drags stop at 400 and 240.
        canvas.labelWidthPx = 400;
        canvas.labelHeightPx = 240;
        // The exact 1000 x 1000 measure and layout give the view a real size before scale and
        // translation are set; a view never laid out has width and height 0.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        canvas.measure(size, size);
        canvas.layout(0, 0, 1000, 1000);
        // With scale 2 and translation (100, 40), label point (60, 60) sits at screen (220, 160);
        // send applies the same mapping.
        canvas.setCanvasScale(2f);
        canvas.setCanvasTranslation(100f, 40f);
    }

    /**
     * Adds to the template in call order, so a shape made later is the topmost one for
     * hit-testing.
     */
    private ShapeElement shape(float x, float y, float width, float height) {
        ShapeElement shape = new ShapeElement(x, y, width, height);
        template.addElement(shape);
        return shape;
    }

    /** A finger put down at canvas point (x, y), moved by (dx, dy) canvas units and lifted. */
    private void drag(float x, float y, float dx, float dy) {
        // All three events share this down time, which ties them into one gesture; a zero offset
        // makes the drag a plain tap.
        long now = SystemClock.uptimeMillis();
        send(now, MotionEvent.ACTION_DOWN, x, y);
        send(now, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        send(now, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * Down carries an event time equal to downTime, while move and up carry one 400 ms later. For
     * example, ACTION_MOVE at label point (90, 50) is sent at screen (280, 140). The last argument
     * is the meta state.
     */
    private void send(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 400),
                action, 100f + 2f * x, 40f + 2f * y, 0);
        canvas.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTapSelectsTheTopmostElementUnderItAndAnEmptySpotOrOutsideTheLabelClears() {
        // below covers x 50..150 and y 50..110, and above covers x 100..200 and y 80..140. The
        // point (120, 90) lies in both, so above, added later, wins.
        ShapeElement below = shape(50, 50, 100, 60);
        ShapeElement above = shape(100, 80, 100, 60);
        drag(120, 90, 0, 0);
        assertSame(above, canvas.getSelectedElement());
        // (60, 60) lies only in below.
        drag(60, 60, 0, 0);
        // A tap inside the selected element keeps it: it starts a drag.
        assertSame(below, canvas.getSelectedElement());
        // (300, 200) is inside the 400 x 240 label but under no element, so the selection clears.
        drag(300, 200, 0, 0);
        assertNull(canvas.getSelectedElement());

        drag(60, 60, 0, 0);
        // x 420 is past the label's width of 400.
        drag(420, 100, 0, 0);
        assertNull(canvas.getSelectedElement());

        // With selection turned off, even a tap on below selects nothing.
        canvas.setElementSelectionEnabled(false);
        drag(60, 60, 0, 0);
        assertNull(canvas.getSelectedElement());
    }

    @Test
    public void aLineIsHitWithinTenUnitsAndARotatedElementWithinItsTurnedOutline() {
        ShapeElement line = shape(50, 100, 200, 1);
        line.setShapeType(ShapeElement.ShapeType.LINE);
        // (100, 108) is 8 units below the line, inside the ten-unit margin.
        drag(100, 108, 0, 0);
        assertSame(line, canvas.getSelectedElement());
        // (100, 115) is 15 units below y 100, past the margin, so the tap misses and clears the
        // selection.
        drag(100, 115, 0, 0);
        assertNull(canvas.getSelectedElement());

        // 20 wide and 100 high about its centre (310, 100): a quarter turn lies it flat.
        LabelElement post = shape(300, 50, 20, 100);
        post.setRotation(90);
        // Unturned, the post spans x 300..320 and y 50..150; turned about (310, 100), it spans x
        // 260..360 and y 90..110. (310, 140) is inside the old box but outside the turned one.
        drag(310, 140, 0, 0);
        assertNull(canvas.getSelectedElement());
        // (350, 105) lies outside the unturned box but inside the turned one.
        drag(350, 105, 0, 0);
        assertSame(post, canvas.getSelectedElement());
    }

    @Test
    public void aDragMovesTheElementWithinTheLabel() {
        ShapeElement shape = shape(50, 50, 100, 60);
        // The first tap selects the shape so that the next drag moves it.
        drag(60, 60, 0, 0);
        // A move of (30, -10) takes the origin from (50, 50) to (80, 40).
        drag(60, 60, 30, -10);
        assertEquals(80f, shape.getX(), 0.01f);
        assertEquals(40f, shape.getY(), 0.01f);
        // (90, 50) is inside the moved shape. A (500, 500) push is clamped to keep it in the
        // label: x = 400 - 100 = 300 and y = 240 - 60 = 180.
        drag(90, 50, 500, 500);
        assertEquals(300f, shape.getX(), 0.01f);
        assertEquals(180f, shape.getY(), 0.01f);
    }

    @Test
    public void theCornerHandlesResizeDownToTheLeastSizeAndNotPastTheLabel() {
        ShapeElement shape = shape(50, 50, 100, 60);
        // Handles only respond once the shape is selected.
        drag(60, 60, 0, 0);
        // The bottom-right handle moves the far corner.
        drag(150, 110, 40, 20);
        // (150, 110) is the far corner of (50, 50, 100, 60); moving it by (40, 20) gives 140 x 80.
        assertEquals(140f, shape.getWidth(), 0.01f);
        assertEquals(80f, shape.getHeight(), 0.01f);
        // From the new corner (190, 130), a (-200, -200) drag would give negative sizes, so both
        // clamp at the least size of 20.
        drag(190, 130, -200, -200);
        assertEquals(20f, shape.getWidth(), 0.01f);
        assertEquals(20f, shape.getHeight(), 0.01f);
        // The shape now spans (50, 50) to (70, 70). Pulling that corner 500 to the right stops at
        // the label edge: 400 - 50 = 350 wide.
        drag(70, 70, 500, 0);
        assertEquals(350f, shape.getWidth(), 0.01f);
        // The top-left handle moves the near corner and keeps the far one.
        drag(50, 50, -20, 10);
        // Dragging (50, 50) by (-20, 10) moves the origin to (30, 60) while the right edge stays
        // at 400, so the width grows from 350 to 370.
        assertEquals(30f, shape.getX(), 0.01f);
        assertEquals(60f, shape.getY(), 0.01f);
        assertEquals(370f, shape.getWidth(), 0.01f);
    }
}
