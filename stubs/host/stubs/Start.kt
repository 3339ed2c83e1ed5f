/*
 * Starts the app the way Android does, in its host here (Robolectric): the web-service and
 * controller stand-ins come up (the controller advertising), the host does its part (Host), then
 * MainActivity is created, started and resumed. What the screen then shows, the main window and
 * the open dialog over it, is saved as target/screen.png. No user steps are scripted.
 * Run: mvn -B -q test -Dtest=Start   Not part of the app.
 */
package stubs

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import com.ixvavan.amionsiteconnect.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        WebService.start()
        val app = RuntimeEnvironment.getApplication()
        Host.prepare(app)
        Controller(app).advertise()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val window = activity.window.decorView
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        window.draw(canvas)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        if (dialog != null) {
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            val view = dialog.window!!.decorView
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
        }
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app's screen is saved in $png")
    }
}
