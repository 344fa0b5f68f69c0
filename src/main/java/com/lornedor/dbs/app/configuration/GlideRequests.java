/*
 * Glide request manager that hands out GlideRequest builders and keeps its default options as
 * GlideOptions. The as method creates each typed request, and the inherited asBitmap, asDrawable
 * and load paths run through it, which is why their results can be cast to GlideRequest.
 * setRequestOptions converts any plain RequestOptions it receives.
 */
package com.lornedor.dbs.app.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The Glide library specific extension of {@link com.bumptech.glide.RequestManager}.
 *
 * <p>Hands out requests and options of the application's own types ({@link
 * GlideOptions} and {@link
 * GlideRequest}).
 */
public class GlideRequests extends com.bumptech.glide.RequestManager {
  public GlideRequests(
      @NonNull com.bumptech.glide.Glide glide,
      @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
      @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  protected void setRequestOptions(
      @NonNull com.bumptech.glide.request.RequestOptions toSet) {
    // Options that already have the application type are stored as they are.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      // Plain options are wrapped so that they carry the GlideOptions type.
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resource) {
    // Builds the request from the manager's own glide and context fields, with this manager as its
    // owner.
    return new GlideRequest<ResourceType>(glide, this, resource, context);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest asBitmap() {
    // The superclass routes this through as, so the returned builder is a GlideRequest.
    return (GlideRequest) super.asBitmap();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest asDrawable() {
    return (GlideRequest) super.asDrawable();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    // Uri, String, resource id and Object loads all go through asDrawable, so each result is a
    // GlideRequest of Drawable.
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@androidx.annotation.Nullable @DrawableRes
  Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }
}
