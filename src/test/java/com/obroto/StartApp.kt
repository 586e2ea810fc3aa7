/*
 * Runs the app from the command line by way of a Robolectric test. It points Python at the stub
 * directory, adds an `ACTION_SEND` intent when a non-blank `url` system property is set, launches
 * `MainActivity`, waits until the UI is idle, and prints every text in the semantics tree, one per
 * line.
 */
package com.obroto

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start command (README), not a test: Robolectric is Android's host here. It creates MainActivity,
 * with an `ACTION_SEND` of `-Durl=…` when given, and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Must run before the activity launches, so that any download it starts uses the stub
        // Python.
        pointPythonAtStubs(app)
        val intent = Intent(app, MainActivity::class.java)
        // A blank `url` property is treated as absent, which leaves a plain launch intent.
        System.getProperty("url")?.takeIf { it.isNotBlank() }?.let {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
        }
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.waitForIdle()
            // The unmerged tree keeps each text on its own node instead of folding it into its
            // parent.
            println(texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
        }
    }

    /**
     * Walks the tree depth-first, with each node before its children. A node gives its editable
     * text first, if it has any, then its `Text` entries.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::texts)
}
