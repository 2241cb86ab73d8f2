/*
 * Binds the item_adapter_share_list layout, whose ConstraintLayout root holds one required image
 * view exposed as adapterShareIvIcon. inflate creates the layout against a caller-given parent and
 * passes the root to bind, which looks the image up by id and either returns the binding or throws
 * NullPointerException naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velretix.drama.max.aos.R;

public final class ItemAdapterShareListBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView adapterShareIvIcon;

  private ItemAdapterShareListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView adapterShareIvIcon) {
    this.rootView = rootView;
    this.adapterShareIvIcon = adapterShareIvIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdapterShareListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; it is added to parent only when attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_adapter_share_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdapterShareListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, a break here always reports adapter_share_iv_icon as the missing id.
      id = R.id.adapter_share_iv_icon;
      AppCompatImageView adapterShareIvIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (adapterShareIvIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemAdapterShareListBinding((ConstraintLayout) rootView, adapterShareIvIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
