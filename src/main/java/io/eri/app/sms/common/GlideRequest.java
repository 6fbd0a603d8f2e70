package io.eri.app.sms.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder that {@link GlideRequests} hands out; it adds nothing to Glide's own.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
  /**
   * The constructor is package-private, so only code in this package can create one of these
   * builders.
   */
  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }
}
