/*
 * Configures Glide so that its network loading goes through an OkHttp client whose network
 * interceptor logs request and response headers. registerComponents replaces two loader paths:
 * GlideUrl models go to OkHttp directly, and String models go through InternalHeaderedLoader.
 * InternalHeaderedLoader turns the string into a GlideUrl with headers and hands it to the
 * GlideUrl loader, so plain string loads also reach the OkHttp client.
 */
package io.eri.app.sms.common

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.InputStream

class MyAppGlideModule : AppGlideModule() {
  override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    val client = OkHttpClient.Builder()
        .addNetworkInterceptor(
            HttpLoggingInterceptor().apply {
              level = HttpLoggingInterceptor.Level.HEADERS
            }
        ).build()
    // replace drops Glide's default GlideUrl-to-InputStream loaders, so every GlideUrl stream load
    // uses this client.
    registry.replace(
        GlideUrl::class.java,
        InputStream::class.java,
        OkHttpUrlLoader.Factory(client)
    )
    registry.replace(
        String::class.java,
        InputStream::class.java,
        InternalHeaderedLoader.Factory()
    )
  }

  override fun isManifestParsingEnabled(): Boolean = false

  /**
   * Takes the string as the URL and attaches the headers built in getHeaders, then delegates to
   * concreteLoader.
   */
  class InternalHeaderedLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<String>(concreteLoader) {

    override fun getUrl(model: String?, width: Int, height: Int, options: Options?): String {
      return model.toString()
    }

    override fun getHeaders(model: String?, width: Int, height: Int, options: Options?): LazyHeaders {
      return LazyHeaders.Builder()
        .addHeader("", "")
        .build()
    }

    /**
     * Claims every String model, so no other String loader is consulted for InputStream results.
     */
    override fun handles(model: String): Boolean {
      return true
    }

    class Factory : ModelLoaderFactory<String, InputStream> {
      override fun build(multiFactory: MultiModelLoaderFactory): InternalHeaderedLoader {
        // Resolves whatever GlideUrl loader is registered, which is the OkHttp one after the
        // replace above.
        val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return InternalHeaderedLoader(loader)
      }

      override fun teardown() {
      }
    }
  }
}
