/*
 * Builds ContentController objects for Dagger from two stored providers: create keeps them, and
 * each get call asks both for a value and passes them to the constructor, context first, then the
 * API.
 */
package io.eri.app.sms.component.content;

import android.content.Context;

import dagger.internal.Factory;

import io.eri.app.sms.api.AppApi;

import javax.inject.Provider;

public final class ContentController_Factory implements Factory<ContentController> {
  private final Provider<Context> contextProvider;

  private final Provider<AppApi> appApiProvider;

  public ContentController_Factory(Provider<Context> contextProvider,
      Provider<AppApi> appApiProvider) {
    this.contextProvider = contextProvider;
    this.appApiProvider = appApiProvider;
  }

  @Override
  public ContentController get() {
    // A new controller is made on every call, because nothing here keeps the result.
    return new ContentController(contextProvider.get(), appApiProvider.get());
  }

  public static ContentController_Factory create(Provider<Context> contextProvider,
      Provider<AppApi> appApiProvider) {
    return new ContentController_Factory(contextProvider, appApiProvider);
  }
}
