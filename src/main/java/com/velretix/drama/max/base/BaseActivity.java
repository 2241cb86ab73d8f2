package com.velretix.drama.max.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.velretix.drama.max.util.LanguageUtils;

/**
 * A screen over a view binding: onCreate inflates {@link #createBinding()}, shows its root, then
 * runs initView, initListener, initData and trackPageView in that order. It shows the app's
 * language (LanguageUtils).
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
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LanguageUtils.attach(newBase));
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
