package io.eri.app.sms.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that {@link GlideRequests} keeps; they add nothing to Glide's own.
 */
public final class GlideOptions extends RequestOptions {
}
