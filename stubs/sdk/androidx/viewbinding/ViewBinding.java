// Stand-in for androidx.viewbinding's ViewBinding interface, which no registry here serves.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout. */
public interface ViewBinding {
    View getRoot();
}
