package org.peldevan;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Quick action description.
 * 
 */
public class QuickAction {
    /**
     * Icon for the action.
     */
    public Drawable a;
    /**
     * Title of this action.
     */
    public CharSequence b;

    /**
     * Constructs a new action with given icon and title.
     * 
     * @param context
     *            Context
     * @param drawableId
     *            Id of drawable resource, used for action icon
     * @param titleId
     *            Id of string resource, used for action title
     */
    public QuickAction(Context context, int drawableId, int titleId) {
        // Icon and title are resolved once, here, from the context's resources. An unknown id
        // throws Resources.NotFoundException.
        a = context.getResources().getDrawable(drawableId);
        b = context.getResources().getString(titleId);
    }
}
