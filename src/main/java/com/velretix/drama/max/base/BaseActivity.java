package com.velretix.drama.max.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

/**
 * A screen over a view binding: onCreate inflates {@link #createBinding()}, shows its root, then
 * runs initView, initListener, initData and trackPageView in that order.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
  private VB binding;

  @NonNull
  protected abstract VB createBinding();

  /** The binding made in onCreate (Kotlin: {@code binding}). */
  @NonNull
  public VB getBinding() {
    return binding;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = createBinding();
    setContentView(binding.getRoot());
    initView();
    initListener();
    initData();
    trackPageView();
  }

  protected void initView() {}

  protected void initListener() {}

  protected void initData() {}

  protected void trackPageView() {}
}
