// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served by
// Maven Central): what every view binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
