package com.meltaza.studymate

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import com.meltaza.studymate.presentation.main.MainAppTest
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Puts the demo data into the repository, then starts the app (StudyMateApp + MainActivity, with
 * the stand-ins of stubs/) on a phone-sized screen before the sign-in gate, lets the splash pass,
 * prints the texts on screen and saves screenshots to target/screenshots/: the sign-in gate, then
 * Home with the demo data after "Skip for now".
 * Run: `mvn -B test -Dtest=RunAppTest`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class RunAppTest : MainAppTest() {
    @Test
    fun startTheApp() {
        io { repo.seedDemoData() }
        launch()
        waitForText("Welcome back")
        capture("app-1-sign-in")
        click("Skip for now")
        waitForText("Study today")
        waitForText("Biology")
        capture("app-2-home")
    }

    private fun capture(name: String) {
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("== $name: texts on screen ==\n" + texts.joinToString("\n"))
        val file = File("target/screenshots/$name.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved ${file.absolutePath}")
    }
}
