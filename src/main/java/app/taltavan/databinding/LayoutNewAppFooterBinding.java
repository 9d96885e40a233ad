/*
 * Wraps the footer include, whose root is itself a TextView, so the binding has no child fields
 * and getRoot is the only view it gives.
 */
package app.taltavan.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

/** View binding of res/layout/layout_new_app_footer.xml, written by hand as the view-binding generator would. */
public final class LayoutNewAppFooterBinding implements ViewBinding {
    private final TextView rootView;

    private LayoutNewAppFooterBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    /**
     * The cast is unchecked; a view that is not a TextView throws ClassCastException.
     */
    public static LayoutNewAppFooterBinding bind(View rootView) {
        return new LayoutNewAppFooterBinding((TextView) rootView);
    }
}
