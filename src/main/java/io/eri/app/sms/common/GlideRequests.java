/*
 * Narrows Glide's RequestManager so that the request builders it returns are typed as
 * GlideRequest. The override of as is the only place a GlideRequest is constructed. The asBitmap,
 * asGif, asDrawable, load, download and asFile overrides call the superclass and cast its result.
 * Those casts hold because RequestManager creates its builders through as. Options passed through
 * setRequestOptions are stored with the GlideOptions type.
 */
package io.eri.app.sms.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestManager} that hands out {@link GlideRequest} builders and keeps its request
 * options as {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Each typed builder starts here. The glide and context fields are inherited from
    // RequestManager, and this manager is passed in as the builder's request manager.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The superclass merges the options and returns itself, so the cast back to GlideRequests
    // keeps chained calls typed to this class.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // This uses the same self-returning cast, but the given options replace the current defaults
    // instead of being merged into them.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public GlideRequest<Bitmap> asBitmap() {
    // Example: asBitmap() in the superclass calls as(Bitmap.class), which dispatches to the
    // override above. The object returned is therefore a GlideRequest<Bitmap> and the cast
    // succeeds.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @CheckResult
  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load overload in the superclass goes through asDrawable(), so it returns a
    // GlideRequest<Drawable> that already holds the model; the cast only changes the static type.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(
      @DrawableRes @RawRes @Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @CheckResult
  @Deprecated
  @Override
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<File> downloadOnly() {
    // The File-typed builders also come from the superclass calling as(File.class), so casting
    // them to GlideRequest<File> holds.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  // Plain RequestOptions are wrapped into GlideOptions before being stored.
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // An instance that is already GlideOptions is stored as the same object. In the else branch a
    // new GlideOptions is created and the caller's settings are applied onto it, so the stored
    // object is not the one that was passed in.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
