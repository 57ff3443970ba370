/*
 * Hosts the whole app in one activity: it turns on edge-to-edge drawing, then sets a Compose tree
 * of the app theme, a full-screen background surface and the navigation graph that decides which
 * screen shows.
 */
package com.pelvafen.app.presentation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.pelvafen.app.presentation.navigation.NavGraph
import com.pelvafen.app.presentation.theme.PelvaFenTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The Hilt_MainActivity base extends the ComponentActivity named in the annotation, which lets
 * Hilt inject into this activity.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the UI draws behind the system bars from the first frame.
        enableEdgeToEdge()

        setContent {
            PelvaFenTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    NavGraph()
                }
            }
        }
    }
}
