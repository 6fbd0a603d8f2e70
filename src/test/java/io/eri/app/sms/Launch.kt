package io.eri.app.sms

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app on its host, Robolectric: the manifest's launcher Activity with App as the
 * application. Prints the texts on screen and saves a screenshot to target/launch.png.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val activity = launchApp().get()
        println("${activity.javaClass.simpleName}, ${activity.application.javaClass.simpleName}:")
        activity.shownTexts().forEach { println("  $it") }
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // NATIVE graphics mode draws real pixels. PNG is lossless, so quality 100 is ignored.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")
    }
}
