package org.peldevan;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;

import org.gartalor.R;

/**
 * Base popup window for quick actions.
 * 
 */
public abstract class QuickActionWidget extends PopupWindow {
    /**
     * Listener for awaring about quick action clicks.
     */
    public OnQuickActionClickListener l;

    /**
     * Offset of the popup arrow, in pixels.
     */
    public int f;

    /**
     * Vertical position computed for the popup.
     */
    public int g;

    /**
     * State of popup arrow. Set to TRUE if arrow is pointing down.
     */
    public boolean h;

    /** Context used for various purpose */
    public Context d;

    /**
     * List of actions.
     */
    public ArrayList<QuickAction> m = new ArrayList<QuickAction>();

    /**
     * Screen's height size.
     */
    public int i;

    /**
     * Screen's width size.
     */
    public int j;

    /**
     * Defines if dismiss should occur when action is clicked.
     */
    public boolean e;

    /**
     * Flags marking what needs to be updated.
     */
    public int c;

    /**
     * Tells if an update is necessary.
     */
    public boolean k;

    /**
     * Temporary array for a calculated location.
     */
    public final int[] a = new int[2];

    /**
     * Temporary rectangle for calculated anchor location.
     */
    public final Rect b = new Rect();

    /**
     * This listener is informed, that one of quick action has been clicked.
     * 
     */
    public interface OnQuickActionClickListener {
        /**
         * Called when quick action is selected.
         * 
         * @param source
         *            popup menu that originated the event
         * @param pos
         *            index in the popup menu
         */
        public void a(QuickActionWidget source, int pos);
    }

    /**
     * Constructor of quick action widget.
     * 
     * @param context
     *            context of this widget
     */
    public QuickActionWidget(Context context) {
        super(context);
        // d must be assigned before a() runs, because a() reads resources through it.
        this.d = context;

        a();

        // must be focusable and touchable
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager windowManager = (WindowManager) this.d
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once, here. d() uses it for the measure width and placement, and b()
        // uses it for the animation side.
        j = windowManager.getDefaultDisplay().getWidth();
        i = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Initializes default values.
     */
    public final void a() {
        e = true;
        f = d.getResources().getDimensionPixelSize(
                R.dimen.gd_arrow_offset);
    }

    /**
     * Sets the animation style matching the anchor position and arrow
     * direction.
     */
    public final void b() {
        // The local named gravity holds the screen width j. b must already hold the anchor
        // rectangle.
        int gravity = j;
        boolean onTop = h;

        int r;

        // The anchor center picks the animation side: the left quarter, the right quarter, or the
        // middle. Example: a width of 480 means left up to 120 and right from 360.
        if (b.centerX() <= gravity / 4) {
            r = onTop ? R.style.GreenDroid_Animation_PopUp_Left
                    : R.style.GreenDroid_Animation_PopDown_Left;
        } else if (b.centerX() >= gravity * 3 / 4) {
            r = onTop ? R.style.GreenDroid_Animation_PopUp_Right
                    : R.style.GreenDroid_Animation_PopDown_Right;
        } else {
            r = onTop ? R.style.GreenDroid_Animation_PopUp_Center
                    : R.style.GreenDroid_Animation_PopDown_Center;
        }

        setAnimationStyle(r);
    }

    /**
     * Shows the matching popup arrow and aligns it with the anchor center.
     */
    public final void c() {
        View contentView = getContentView();

        // h is true when the popup sits above the anchor, so the downward arrow is shown.
        int arrowId = h ? R.id.gdi_arrow_down : R.id.gdi_arrow_up;
        View arrow = contentView.findViewById(arrowId);
        View arrowUp = contentView.findViewById(R.id.gdi_arrow_up);
        View arrowDown = contentView.findViewById(R.id.gdi_arrow_down);

        // Only one arrow is visible. INVISIBLE keeps the hidden arrow's space in the layout.
        if (arrowId == R.id.gdi_arrow_up) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        } else if (arrowId == R.id.gdi_arrow_down) {
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
        }

        // The arrow's layout params must be margin params, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow
                .getLayoutParams();

        // Centers the arrow under the anchor, using the arrow's measured width. Example: an anchor
        // center of 200 and an arrow 30 wide give a margin of 185.
        param.leftMargin = b.centerX() - arrow.getMeasuredWidth() / 2;
    }

    /**
     * Places the popup for the given anchor rectangle and content view: sets the vertical position
     * g and the arrow direction h.
     */
    public abstract void d(Rect anchorRect, View contentView);

    /**
     * Shows the popup above or below {@code anchor}, with its arrow pointing at the anchor.
     */
    public void show(View anchor) {
        anchor.getLocationOnScreen(a);
        b.set(a[0], a[1], a[0] + anchor.getWidth(), a[1] + anchor.getHeight());
        d(b, getContentView());
        c();
        b();
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, g);
    }
}
