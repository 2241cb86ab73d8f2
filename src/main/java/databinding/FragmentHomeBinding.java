/*
 * Collects the 27 required child views of the fragment_home layout, plus its FrameLayout root,
 * into one object of typed public fields so fragment code reaches them without repeated id
 * lookups. An instance comes only from bind, either directly on an existing root or through
 * inflate, which inflates the layout, optionally adds it to a parent and then binds it. bind looks
 * the views up one by one in a fixed order and throws on the first one missing, so a returned
 * binding never holds a null field. The root is also exposed a second time as
 * shimmerViewContainer.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.velretix.drama.max.ad.native_templates.TemplateView;
import com.velretix.drama.max.aos.R;
import com.velretix.drama.max.widget.HorRecyclerView;
import com.velretix.drama.max.widget.TextSwitchView;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhpan.bannerview.BannerViewPager;

public final class FragmentHomeBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Also stored in shimmerViewContainer; both refer to the one root view passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final BannerViewPager bannerViewpager;

  @NonNull
  public final RecyclerView categoryListView;

  @NonNull
  public final TemplateView categoryNativeView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final ConstraintLayout clHot;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final HorRecyclerView hotList;

  @NonNull
  public final AppCompatImageView ivEmptyIcon;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final LinearLayout llNewRelease;

  @NonNull
  public final LinearLayout llRecentWatch;

  @NonNull
  public final LinearLayout llSearchEntrance;

  @NonNull
  public final ContentLoadingProgressBar loading;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final TemplateView nativeView;

  @NonNull
  public final TemplateView newNativeView;

  @NonNull
  public final HorRecyclerView newReleaseRecycler;

  @NonNull
  public final RecyclerView recentRecyclerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView refreshButton;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Filled not by an id lookup but with the root itself, so this field and getRoot() return the
   * same FrameLayout, and changes made through one show through the other.
   */
  @NonNull
  public final FrameLayout shimmerViewContainer;

  @NonNull
  public final TextSwitchView textSwitchView;

  @NonNull
  public final AppCompatTextView tvEmptyTip;

  @NonNull
  public final AppCompatTextView tvEmptyTitle;

  @NonNull
  public final AppCompatTextView tvHot;

  /**
   * Called only from bind after every lookup has succeeded; it just stores the references, so all
   * fields point into the view tree that bind received.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbarLayout,
      @NonNull BannerViewPager bannerViewpager, @NonNull RecyclerView categoryListView,
      @NonNull TemplateView categoryNativeView, @NonNull RecyclerView categoryRecyclerView,
      @NonNull ConstraintLayout clHot, @NonNull LinearLayout emptyView,
      @NonNull HorRecyclerView hotList, @NonNull AppCompatImageView ivEmptyIcon,
      @NonNull AppCompatImageView ivLogo, @NonNull AppCompatImageView ivSearch,
      @NonNull LinearLayout llNewRelease, @NonNull LinearLayout llRecentWatch,
      @NonNull LinearLayout llSearchEntrance, @NonNull ContentLoadingProgressBar loading,
      @NonNull FrameLayout loadingView, @NonNull TemplateView nativeView,
      @NonNull TemplateView newNativeView, @NonNull HorRecyclerView newReleaseRecycler,
      @NonNull RecyclerView recentRecyclerView, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatTextView refreshButton, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull FrameLayout shimmerViewContainer, @NonNull TextSwitchView textSwitchView,
      @NonNull AppCompatTextView tvEmptyTip, @NonNull AppCompatTextView tvEmptyTitle,
      @NonNull AppCompatTextView tvHot) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.bannerViewpager = bannerViewpager;
    this.categoryListView = categoryListView;
    this.categoryNativeView = categoryNativeView;
    this.categoryRecyclerView = categoryRecyclerView;
    this.clHot = clHot;
    this.emptyView = emptyView;
    this.hotList = hotList;
    this.ivEmptyIcon = ivEmptyIcon;
    this.ivLogo = ivLogo;
    this.ivSearch = ivSearch;
    this.llNewRelease = llNewRelease;
    this.llRecentWatch = llRecentWatch;
    this.llSearchEntrance = llSearchEntrance;
    this.loading = loading;
    this.loadingView = loadingView;
    this.nativeView = nativeView;
    this.newNativeView = newNativeView;
    this.newReleaseRecycler = newReleaseRecycler;
    this.recentRecyclerView = recentRecyclerView;
    this.recyclerView = recyclerView;
    this.refreshButton = refreshButton;
    this.refreshLayout = refreshLayout;
    this.shimmerViewContainer = shimmerViewContainer;
    this.textSwitchView = textSwitchView;
    this.tvEmptyTip = tvEmptyTip;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvHot = tvHot;
  }

  /**
   * Returns the FrameLayout handed to bind, which for an inflated binding is the root of
   * fragment_home.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the layout_* attributes on the root are not
   * turned into layout params; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater uses parent only to build layout params for the root
    // and never attaches it; attaching is left to the step below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Works on any root view, not only one from inflate, as long as it is a FrameLayout containing
   * every required id; the result holds references into that tree.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // All lookups sit in one labeled block: a break jumps to the error code after it, and only the
    // final return leaves the block normally.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed; for
      // example, if both ivLogo and tv_hot are missing, the error names ivLogo because it is
      // checked first and the rest are skipped.
      id = R.id.appbar_layout;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view with the right id but another class throws ClassCastException here instead of
      // reaching the missing-id error.
      AppBarLayout appbarLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.bannerViewpager;
      BannerViewPager bannerViewpager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bannerViewpager == null) {
        break missingId;
      }

      id = R.id.categoryListView;
      RecyclerView categoryListView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (categoryListView == null) {
        break missingId;
      }

      id = R.id.categoryNativeView;
      TemplateView categoryNativeView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (categoryNativeView == null) {
        break missingId;
      }

      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.clHot;
      ConstraintLayout clHot = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (clHot == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.hotList;
      HorRecyclerView hotList = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (hotList == null) {
        break missingId;
      }

      id = R.id.iv_empty_icon;
      AppCompatImageView ivEmptyIcon = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyIcon == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      AppCompatImageView ivLogo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      AppCompatImageView ivSearch = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_new_release;
      LinearLayout llNewRelease = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (llNewRelease == null) {
        break missingId;
      }

      id = R.id.ll_recent_watch;
      LinearLayout llRecentWatch = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (llRecentWatch == null) {
        break missingId;
      }

      id = R.id.llSearchEntrance;
      LinearLayout llSearchEntrance = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (llSearchEntrance == null) {
        break missingId;
      }

      // loading and loadingView are separate ids with different types, a ContentLoadingProgressBar
      // and a FrameLayout, so swapping their ids in the layout would fail the casts.
      id = R.id.loading;
      ContentLoadingProgressBar loading = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // nativeView, newNativeView and categoryNativeView are three distinct TemplateView ids, each
      // required; a layout that removes any one of them makes bind throw.
      id = R.id.nativeView;
      TemplateView nativeView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.newNativeView;
      TemplateView newNativeView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (newNativeView == null) {
        break missingId;
      }

      id = R.id.newReleaseRecycler;
      HorRecyclerView newReleaseRecycler = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (newReleaseRecycler == null) {
        break missingId;
      }

      id = R.id.recent_recycler_view;
      RecyclerView recentRecyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recentRecyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      AppCompatTextView refreshButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root view itself is the shimmer container.
      FrameLayout shimmerViewContainer = (FrameLayout) rootView;

      // This lookup runs after the root has been cast to FrameLayout for shimmerViewContainer, so
      // a root of another type fails with ClassCastException before text_switch_view and the later
      // ids are checked.
      id = R.id.text_switch_view;
      TextSwitchView textSwitchView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textSwitchView == null) {
        break missingId;
      }

      id = R.id.tv_empty_tip;
      AppCompatTextView tvEmptyTip = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTip == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      AppCompatTextView tvEmptyTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_hot;
      AppCompatTextView tvHot = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvHot == null) {
        break missingId;
      }

      // Reached only when all 27 lookups found a view; the root is cast again, and
      // shimmerViewContainer passes the same root object as a second argument.
      return new FragmentHomeBinding((FrameLayout) rootView, appbarLayout, bannerViewpager,
          categoryListView, categoryNativeView, categoryRecyclerView, clHot, emptyView, hotList,
          ivEmptyIcon, ivLogo, ivSearch, llNewRelease, llRecentWatch, llSearchEntrance, loading,
          loadingView, nativeView, newNativeView, newReleaseRecycler, recentRecyclerView,
          recyclerView, refreshButton, refreshLayout, shimmerViewContainer, textSwitchView,
          tvEmptyTip, tvEmptyTitle, tvHot);
    }
    // getResourceName turns the numeric id into its full resource name, in the package:type/entry
    // form, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, not a more specific type, so callers that
    // want to catch it must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
