/*
 * Wraps the included country-code row: bind casts the given view to LinearLayout, and the
 * constructor finds the flag image and the code text inside it.
 */
package app.taltavan.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;

/** View binding of res/layout/layout_country_code.xml, written by hand as the view-binding generator would. */
public final class LayoutCountryCodeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView ivFlag;
    public final TextView tvCode;

    private LayoutCountryCodeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        ivFlag = rootView.findViewById(R.id.ivFlag);
        tvCode = rootView.findViewById(R.id.tvCode);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Takes a view that is already inflated, as passed from ActivityLoginBinding; a view of
     * another type throws ClassCastException.
     */
    public static LayoutCountryCodeBinding bind(View rootView) {
        return new LayoutCountryCodeBinding((LinearLayout) rootView);
    }
}
