/*
 * Runs the app's launcher path under Robolectric with native graphics, draws the first screen to a
 * PNG and prints its visible view tree. It starts the backend stub and stores the switches named
 * in the comma-separated switches property. SplashActivity then picks the next screen, which is
 * built from its intent, idled and drawn.
 */
package app.taltavan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stub.backend.BackendStub

/**
 * Not a test: the README's start command. Runs the launcher with the backend stand-in listening and
 * the SharedPref switches named in -Dswitches on,
 * saves the screen it opens as target/screen.png and prints its visible views.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = BackendStub(8089)
        // Blank entries are dropped, so an unset property, which defaults to empty, turns no
        // switch on.
        TestSupport.switches(*System.getProperty("switches", "").split(",").filter { it.isNotBlank() }.toTypedArray())
        val intent = TestSupport.launch()
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent)
            .setup().get()
        TestSupport.idle()
        val root = screen.window.decorView
        // The bitmap takes its size from the laid-out decor view, so setup and idle must run
        // before this.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // target is resolved against the working directory and must already exist for the file to
        // open.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.javaClass.simpleName} opened; picture in target/screen.png")
        print(root, "")
        server.stop()
    }

    private fun print(view: View, indent: String) {
        // Invisible and gone views are skipped together with everything inside them.
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        // getResourceEntryName gives the id's bare name, such as customerId, without the package.
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName}$id$text")
        // Each level of children gets two more spaces of indent.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
