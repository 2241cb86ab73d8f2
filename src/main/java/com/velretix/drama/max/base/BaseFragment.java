package com.velretix.drama.max.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/**
 * A fragment over a view binding: onCreateView inflates {@link #createBinding()} and returns its
 * root; onViewCreated runs initView then initData.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
  private VB binding;

  @NonNull
  protected abstract VB createBinding();

  /** The binding of the current view (Kotlin: {@code binding}). */
  @NonNull
  public VB getBinding() {
    return binding;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    binding = createBinding();
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView();
    initData();
  }

  protected void initView() {}

  protected void initData() {}
}
