/*
 * Shows quick actions as cells of a GridView inside the popup set up by QuickActionWidget. The
 * constructor inflates the grid layout and keeps its GridView in n; e(list) installs an adapter
 * over that list and wires the click listener o. When show runs, the base class calls d to measure
 * the content and pick a side of the anchor. A click passes the cell position to listener l, which
 * must already be set, and then closes the popup if e is true.
 */
package org.peldevan;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.gartalor.R;

/**
 * Quick actions "tray" that shows actions in 2D table.
 * 
 */
public class QuickActionGrid extends QuickActionWidget {
    /**
     * 2D grid of actions.
     */
    public GridView n;

    /**
     * Creates the popup from the grid layout.
     */
    public QuickActionGrid(Context context) {
        super(context);
        // The content view has to be set first, because the lookup on the next line searches
        // getContentView().
        setContentView(LayoutInflater.from(context).inflate(
                R.layout.gd_quick_action_grid, null));
        n = (GridView) getContentView().findViewById(R.id.gdi_grid);
    }

    /**
     * Measures the content view and decides whether the popup goes above or
     * below the given anchor rectangle.
     */
    @Override
    public void d(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The width is fixed at the screen width j and the height is left unconstrained, so
        // getMeasuredHeight reports the full height the grid wants.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(j,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int menuHeight = contentView.getMeasuredHeight();

        int arrowOffset = this.f;
        // The popup goes above when there is more room above the anchor than below it; with screen
        // height 800 and an anchor spanning 500 to 560, 500 > 240, so onTop is true.
        boolean onTop = anchorRect.top > i - anchorRect.bottom;

        // With menuHeight 300 and arrowOffset 10, above gives g = 500 - 300 + 10 = 210; below
        // gives 560 - 10 = 550, so the arrow overlaps the anchor by the offset.
        g = onTop ? anchorRect.top - menuHeight + arrowOffset
                : anchorRect.bottom - arrowOffset;

        // show reads h right after this call, in c() for the arrow and in b() for the animation.
        h = onTop;

        // Sets the bit with value 2 in c and leaves the other bits unchanged.
        c |= 2;
    }

    /**
     * Defines and replaces action list with given array of actions.
     * 
     * @param actions
     *            Array of actions
     */
    public void e(final List<QuickAction> actions) {
        // Each call replaces the previous adapter. The adapter holds the caller's list, so
        // getCount and getView read whatever the list contains at that moment.
        n.setAdapter(new BaseAdapter() {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView title = (TextView) convertView;

                // A recycled cell is reused as it is; a new one is inflated with n as parent but
                // not attached, so the grid can add it itself.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(d);
                    title = (TextView) inflater.inflate(
                            R.layout.gd_quick_action_grid_item, n, false);
                }

                QuickAction action = actions.get(position);

                title.setText(action.b);
                // Puts the icon above the title text.
                title.setCompoundDrawablesWithIntrinsicBounds(null,
                        action.a, null, null);

                return title;
            }

            public long getItemId(int position) {
                return position;
            }

            public Object getItem(int position) {
                return null;
            }

            public int getCount() {
                return actions.size();
            }
        });

        n.setOnItemClickListener(o);
    }

    public AdapterView.OnItemClickListener o = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("rawtypes")
        public void onItemClick(AdapterView parent, View view, int position,
                long id) {
            // Position is the cell index, which is the same index into the list given to e.
            l.a(QuickActionGrid.this, position);

            // e starts as true, set by a() in the base constructor.
            if (e)
                dismiss();
        }
    };
}
