/*
 * Puts a full-screen red block notice over whatever app is in front, driven only by intents from
 * createShowIntent and createDismissIntent. The service is its own lifecycle and saved-state
 * owner, since the ComposeView it adds straight to the WindowManager has no activity to supply
 * these. At most one notice window exists: a new show request removes the old one first, and
 * dismissing, from the intent or the button, removes the window and stops the service.
 */
package com.pelvafen.app.financial

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Shows the full-screen block notice over other apps when a betting payment is caught.
 */
class FinancialOverlayService : LifecycleService(), SavedStateRegistryOwner {

    /**
     * Supplies the saved-state owner that ComposeView looks up in its view tree; LifecycleService
     * already supplies the lifecycle owner.
     */
    private val savedStateController = SavedStateRegistryController.create(this)
    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateController.savedStateRegistry

    private var overlayView: ComposeView? = null

    override fun onCreate() {
        // Both calls must come before super.onCreate: the controller only attaches while the
        // lifecycle is still INITIALIZED and must restore before it is started. Null because a
        // service has no saved bundle.
        savedStateController.performAttach()
        savedStateController.performRestore(null)
        super.onCreate()
    }

    /**
     * An intent with another action, or no intent, leaves the service running untouched;
     * START_NOT_STICKY keeps the system from restarting it without an intent, since there would be
     * nothing to show.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            // hasExtra tells an absent amount from 0.0, so a missing amount hides the amount line
            // instead of showing KES 0.0.
            ACTION_SHOW -> showOverlay(
                providerName = intent.getStringExtra(EXTRA_PROVIDER_NAME),
                reason = intent.getStringExtra(EXTRA_REASON).orEmpty(),
                amountKES = if (intent.hasExtra(EXTRA_AMOUNT)) intent.getDoubleExtra(EXTRA_AMOUNT, 0.0) else null
            )
            ACTION_DISMISS -> dismissOverlay()
        }
        return START_NOT_STICKY
    }

    private fun showOverlay(providerName: String?, reason: String, amountKES: Double?) {
        // Without the draw-over-apps permission the window could not be added, so the service logs
        // and stops instead.
        if (!Settings.canDrawOverlays(this)) {
            Log.w(TAG, "Overlay permission missing; block notice not shown")
            stopSelf()
            return
        }
        // Clears any earlier notice so a second show request replaces it with the newest details.
        removeOverlayView()
        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@FinancialOverlayService)
            setViewTreeSavedStateRegistryOwner(this@FinancialOverlayService)
            setContent {
                Column(
                    modifier = Modifier.fillMaxSize().background(Color(0xFFB71C1C)).padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Payment Blocked", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                    Text(reason, color = Color.White, fontSize = 18.sp)
                    Text("Provider: ${providerName ?: "Unknown"}", color = Color.White)
                    // Prints the Double as is, e.g. 1500.0 shows as KES 1500.0.
                    if (amountKES != null) Text("Amount: KES $amountKES", color = Color.White)
                    Button(
                        onClick = { dismissOverlay() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFFB71C1C))
                    ) { FinancialOverlayCloseText() }
                }
            }
        }
        // Full screen and without the not-focusable or not-touchable flags, so the notice takes
        // touches and keys until dismissed.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        // Stored only after addView, so removeOverlayView never tries to remove a window that was
        // not added.
        overlayView = view
    }

    private fun dismissOverlay() {
        removeOverlayView()
        stopSelf()
    }

    /**
     * Can run twice in a row: dismissOverlay calls it, then stopSelf leads to onDestroy calling it
     * again on the null field, which does nothing.
     */
    private fun removeOverlayView() {
        overlayView?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        overlayView = null
    }

    override fun onDestroy() {
        removeOverlayView()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "FinancialOverlayService"
        private const val ACTION_SHOW = "com.pelvafen.app.action.SHOW_FINANCIAL_OVERLAY"
        private const val ACTION_DISMISS = "com.pelvafen.app.action.DISMISS_FINANCIAL_OVERLAY"
        private const val EXTRA_PROVIDER_NAME = "provider_name"
        private const val EXTRA_REASON = "reason"
        private const val EXTRA_AMOUNT = "amount_kes"

        /**
         * The provider may be null and then shows as Unknown; the amount extra is written only
         * when given, matching the hasExtra check on the reading side.
         */
        fun createShowIntent(
            context: Context,
            providerName: String?,
            reason: String,
            amountKES: Double? = null
        ): Intent = Intent(context, FinancialOverlayService::class.java).apply {
            action = ACTION_SHOW
            putExtra(EXTRA_PROVIDER_NAME, providerName)
            putExtra(EXTRA_REASON, reason)
            amountKES?.let { putExtra(EXTRA_AMOUNT, it) }
        }

        fun createDismissIntent(context: Context): Intent =
            Intent(context, FinancialOverlayService::class.java).apply { action = ACTION_DISMISS }
    }
}
