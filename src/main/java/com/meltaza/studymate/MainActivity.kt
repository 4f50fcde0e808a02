/*
 * Hosts the Compose UI. It installs the splash screen, draws edge to edge, and renders MainScreen
 * inside StudyMateTheme. MainScreen gets a callback that asks for the notification permission. The
 * request is made only on Android 13 and later, and only while the permission is not yet granted.
 * It goes through a launcher registered as a property, so registration happens before the activity
 * starts.
 */
package com.meltaza.studymate

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.meltaza.studymate.presentation.main.MainScreen
import com.meltaza.studymate.ui.theme.StudyMateTheme

class MainActivity : AppCompatActivity() {

    // The permission result is not used
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate()
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Transparent system bars — edge-to-edge content drawn behind status/nav bars
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        // Surface fills the whole window, so its background extends behind the transparent status
        // and navigation bars.
        setContent {
            StudyMateTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // A function reference is passed, so MainScreen decides when the request
                    // happens; the activity never asks on its own.
                    MainScreen(onRequestNotificationPermission = ::requestNotificationPermissionIfNeeded)
                }
            }
        }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // check and request nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Runs only when not granted, so repeated calls after a grant do nothing.
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
