/*
 * Looks up each view of the login screen once, right after inflation, and keeps it in a final
 * field so the activity never searches again. inflate builds the layout with no parent, then the
 * private constructor fills the fields by id from that root. The two included layouts are wrapped
 * in their own bindings through bind.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.taltavan.R;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of res/layout/activity_login.xml, written by hand as the view-binding generator would. */
public final class ActivityLoginBinding implements ViewBinding {
    /**
     * The inflated layout root, which getRoot returns for setContentView.
     */
    private final ScrollView rootView;
    public final Button agentLoginBtn;
    public final TextView appNameTv;
    public final View ccpPhone;
    /**
     * Nested binding over the included country-code row; its tvCode and ivFlag show the selected
     * dialing code and flag, such as "+44" for a GB preset.
     */
    public final LayoutCountryCodeBinding countryCodeView;
    public final Button createAgentBtn;
    /**
     * The phone-number field. Its single LengthFilter carries the chosen country's maximum length:
     * the tests read 17 by default and 10 after the United States is picked.
     */
    public final EditText customerId;
    public final Button fastLoginBtn;
    public final ProgressBar fastLoginProgress;
    public final Button googleLoginBtn;
    public final ProgressBar googleLoginProgress;
    public final LinearLayout inputParent;
    public final View line1;
    public final View line2;
    public final LinearLayout lineView;
    public final FrameLayout loginBtn;
    public final ImageView loginBtnImg;
    public final LinearLayout loginBtnLl;
    public final TextView loginBtnText;
    public final Button loginBtnWhatsapp;
    public final LinearLayout loginParent;
    public final ProgressBar loginProgress;
    public final LayoutNewAppFooterBinding newAppFooterView;
    public final TextView orTv;
    public final TextInputLayout phoneHint;
    public final Button streamerLoginBtn;
    /**
     * Must be ticked before fast login goes on; otherwise the tests expect only a terms toast.
     */
    public final CheckBox termsCheckbox;
    public final Button trueCallerLoginBtn;
    public final LinearLayout userLoginButtons;
    public final LinearLayout vitokLoginParent;

    private ActivityLoginBinding(ScrollView rootView) {
        this.rootView = rootView;
        // findViewById returns null when an id is absent from the layout, so a missing id leaves
        // its field null instead of failing here.
        agentLoginBtn = rootView.findViewById(R.id.agentLoginBtn);
        appNameTv = rootView.findViewById(R.id.appNameTv);
        ccpPhone = rootView.findViewById(R.id.ccpPhone);
        // bind casts the found view to LinearLayout. A view of another type throws
        // ClassCastException, and a null view fails with NullPointerException inside bind.
        countryCodeView = LayoutCountryCodeBinding.bind(rootView.findViewById(R.id.countryCodeView));
        createAgentBtn = rootView.findViewById(R.id.createAgentBtn);
        customerId = rootView.findViewById(R.id.customerId);
        fastLoginBtn = rootView.findViewById(R.id.fastLoginBtn);
        fastLoginProgress = rootView.findViewById(R.id.fastLoginProgress);
        googleLoginBtn = rootView.findViewById(R.id.googleLoginBtn);
        googleLoginProgress = rootView.findViewById(R.id.googleLoginProgress);
        inputParent = rootView.findViewById(R.id.inputParent);
        line1 = rootView.findViewById(R.id.line1);
        line2 = rootView.findViewById(R.id.line2);
        lineView = rootView.findViewById(R.id.lineView);
        loginBtn = rootView.findViewById(R.id.loginBtn);
        loginBtnImg = rootView.findViewById(R.id.loginBtnImg);
        loginBtnLl = rootView.findViewById(R.id.loginBtnLl);
        loginBtnText = rootView.findViewById(R.id.loginBtnText);
        loginBtnWhatsapp = rootView.findViewById(R.id.loginBtnWhatsapp);
        loginParent = rootView.findViewById(R.id.loginParent);
        loginProgress = rootView.findViewById(R.id.loginProgress);
        newAppFooterView = LayoutNewAppFooterBinding.bind(rootView.findViewById(R.id.newAppFooterView));
        orTv = rootView.findViewById(R.id.orTv);
        phoneHint = rootView.findViewById(R.id.phoneHint);
        streamerLoginBtn = rootView.findViewById(R.id.streamerLoginBtn);
        termsCheckbox = rootView.findViewById(R.id.termsCheckbox);
        trueCallerLoginBtn = rootView.findViewById(R.id.trueCallerLoginBtn);
        userLoginButtons = rootView.findViewById(R.id.userLoginButtons);
        vitokLoginParent = rootView.findViewById(R.id.vitokLoginParent);
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so nothing is attached until the activity sets it as content;
        // the cast requires the layout's root element to be a ScrollView.
        return new ActivityLoginBinding((ScrollView) inflater.inflate(R.layout.activity_login, null, false));
    }
}
