/*
 * Supplies a ContentFragment with its ContentController: injectMembers takes one controller from
 * the stored provider per call and assigns it through the static setter, which callers may also
 * use directly.
 */
package io.eri.app.sms.component.content;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentFragment_MembersInjector implements MembersInjector<ContentFragment> {
  private final Provider<ContentController> contentControllerProvider;

  public ContentFragment_MembersInjector(Provider<ContentController> contentControllerProvider) {
    this.contentControllerProvider = contentControllerProvider;
  }

  public static MembersInjector<ContentFragment> create(
      Provider<ContentController> contentControllerProvider) {
    return new ContentFragment_MembersInjector(contentControllerProvider);
  }

  @Override
  public void injectMembers(ContentFragment instance) {
    // The provider is called once per injection, so whether fragments share one controller depends
    // on how that provider is bound.
    injectContentController(instance, contentControllerProvider.get());
  }

  public static void injectContentController(
      ContentFragment instance, ContentController contentController) {
    // The field is assigned directly, so contentController must not be private.
    instance.contentController = contentController;
  }
}
