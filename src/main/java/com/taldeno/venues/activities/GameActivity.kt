/*
 * Hosts a game that arrives as an HTML string in a WebView and reports its outcome to the server.
 * onCreate reads gameId, gameToken and gameCode from the intent, loads the HTML and exposes
 * WebAppInterface to page script as "PEAndroid". When the page calls endGameCallback, the outcome
 * is stored and submitted through doGameCompletion, after a confirmation when it means
 * abandonment. A back press also offers abandonment. A successful submission queues GetGamesJob
 * and closes the screen, while an error or network failure offers a retry with the same flag.
 */
package com.taldeno.venues.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.taldeno.venues.R
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.CompleteGameRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_game

    var gameId: Long? = null
    var gameToken: String? = null
    var gameCode: String? = null
    /**
     * Written by the JavaScript bridge and read by doGameCompletion, so it holds the outcome for
     * retries too.
     */
    var endGameResult: EndGameResult? = null
    /**
     * Created once in onCreate and reused: hide() rather than dismiss() keeps it showable again on
     * each retry.
     */
    private lateinit var submittingLoader: AlertDialog

    /**
     * Every path out of endGameCallback stores endGameResult first, so a doGameCompletion(false)
     * call always finds it non-null.
     */
    inner class WebAppInterface(private val gameActivity: GameActivity) {
        @JavascriptInterface
        fun endGameCallback(
            gameFinishedResult: String,
            gameFinishedSelections: String,
            gameFinishedDateTimeEpoch: Long
        ) {
            endGameResult = EndGameResult(gameFinishedResult, gameFinishedSelections, gameFinishedDateTimeEpoch)
            // Example: "Abandon" lowercases to "abandon" and asks for confirmation, and so does
            // "0"; "1" submits at once. The confirmed path still passes false, so the page's own
            // result string ("0" or "abandon") is sent.
            if(gameFinishedResult == "0" || gameFinishedResult.lowercase() == "abandon") {
                // A dialog can only be made on the main thread, not on this binder thread.
                gameActivity.runOnUiThread { MaterialAlertDialogBuilder(gameActivity, R.style.MaterialAlertDialog_rounded)
                    .setTitle("Are you sure you wish to abandon this game?")
                    .setMessage("Your game results have not been submitted and you will forfeit any potential winnings.")
                    .setPositiveButton("Abandon") { _,_ ->
                        gameActivity.doGameCompletion(false)
                    }.setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                    }.create().show() }
            } else {
                // Runs on the bridge thread; doGameCompletion posts the loader to the main
                // dispatcher and enqueue is asynchronous, so nothing here touches views directly.
                gameActivity.doGameCompletion(false) // Pass 'false' for isAbandon
            }
        }
    }

    override fun onBackPressed()  {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setTitle("Are you sure you wish to abandon this game?")
            .setMessage("Your game results have not been submitted and you will forfeit any potential winnings.")
            .setPositiveButton("Abandon") { _,_ ->
                doGameCompletion(true) // Pass 'true' for isAbandon
            }.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    fun finishActivity() {
        // The block is dispatched to the main thread, so it can run after finish() below; it stops
        // the page's music and detaches the bridge before the WebView is destroyed.
        GlobalScope.launch(Dispatchers.Main) {
            //stop background music
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                findViewById<WebView>(R.id.webview).evaluateJavascript("backgroundMusic.pause()", null)
            }

            findViewById<WebView>(R.id.webview).removeJavascriptInterface("PEAndroid")
            findViewById<WebView>(R.id.webview).destroy()
        }
        finish()
    }

    override fun onDestroy() {
        System.out.println("ZZ onDestroy remove js interface")
        // Exceptions are swallowed: the WebView may already be destroyed by finishActivity, and
        // submittingLoader is lateinit, so reading it before onCreate set it would throw.
        try {
            findViewById<WebView>(R.id.webview).removeJavascriptInterface("PEAndroid")
            findViewById<WebView>(R.id.webview).destroy()
            submittingLoader.dismiss()
        } catch (err: Exception) {}
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // evaluateJavascript only exists from KitKat, so older devices keep music playing while
        // paused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.webview).evaluateJavascript("backgroundMusic.pause()", null)
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.webview).evaluateJavascript("backgroundMusic.play()", null)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reapplied on every resume so full screen returns after the user leaves and comes
            // back.
            this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        } else{
            // IMMERSIVE_STICKY is left out here because that flag only exists from KitKat.
            this@GameActivity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the loader dialog as a class-level variable
        submittingLoader = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setMessage("Recording Results...")
            .setCancelable(false)
            .create()

        //make full screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        } else{
            this@GameActivity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        }

        // extras!! throws if the intent has no extras; getLong gives 0L for an absent key, so a
        // missing id arrives as 0 rather than null.
        gameId = intent.extras!!.getLong("gameId")
        gameToken = intent.extras!!.getString("gameToken")
        gameCode = intent.extras!!.getString("gameCode")

        if(gameId != null && !gameToken.isNullOrBlank() && !gameCode.isNullOrBlank()) {
            val webSettings = findViewById<WebView>(R.id.webview).settings
            findViewById<WebView>(R.id.webview).setInitialScale(1);
            webSettings.javaScriptEnabled = true
            webSettings.loadsImagesAutomatically = true
            // Lets the page start backgroundMusic without a tap, which onResume relies on.
            webSettings.mediaPlaybackRequiresUserGesture = false
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true
            findViewById<WebView>(R.id.webview).isVerticalScrollBarEnabled = false
            findViewById<WebView>(R.id.webview).isHorizontalScrollBarEnabled = false
            // The name must match what the page calls (PEAndroid.endGameCallback), and onDestroy
            // and finishActivity remove it by the same name.
            findViewById<WebView>(R.id.webview).addJavascriptInterface(WebAppInterface(this), "PEAndroid")
            // A null base URL loads gameCode as inline HTML rather than fetching a page.
            findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, this.gameCode!!, "text/html; charset=UTF-8;", "charset=UTF-8", null)
            findViewById<WebView>(R.id.webview).visibility = View.VISIBLE
        } else {
            finishActivity()
        }
    }

    fun doGameCompletion(isAbandon: Boolean) {
        // Show the loader immediately
        GlobalScope.launch(Dispatchers.Main) {
            submittingLoader.show()
        }

        // Order matters: the result is chosen before endGameResult is filled in. Example: back
        // pressed before any callback gives "0", then a placeholder with empty selections and the
        // current time is stored so the reads below do not throw. Back pressed after a page result
        // of "1" still sends "0" but keeps the page's selections and time.
        val gameFinishedResult = if(isAbandon) { "0" } else { this.endGameResult!!.gameFinishedResult }
        if(this.endGameResult == null && isAbandon) {
            this.endGameResult = EndGameResult("0","",System.currentTimeMillis())
        }

        val payload = CompleteGameRequestBody(
            requestToken = this.gameToken!!,
            gameFinishedResult = gameFinishedResult,
            gameFinishedSelections = this.endGameResult!!.gameFinishedSelections,
            gameFinishedDateTimeEpoch = this.endGameResult!!.gameFinishedDateTimeEpoch
        )
        // Retrofit delivers these callbacks on the Android main thread, which lets
        // showRetryCompleteDialog build a dialog directly.
        peService.completeGame(UserPref.userId, this.gameId!!, payload).enqueue(object : Callback<Unit> {
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                //get games after completing new one
                if(response.isSuccessful) {
                    jobManager.addJobInBackground(GetGamesJob())

                    //let's hide the submit loader and finish activity
                    hideSubmitLoader()
                    finish()
                    finishActivity()
                } else {
                    //boo... hide submit loader and show error message
                    hideSubmitLoader()
                    showRetryCompleteDialog(isAbandon)
                }
            }
            override fun onFailure(call: Call<Unit>, t: Throwable) {
                //boo... hide submit loader and show error message
                hideSubmitLoader()
                showRetryCompleteDialog(isAbandon)
            }
        })
    }

    fun hideSubmitLoader() {
        GlobalScope.launch(Dispatchers.Main) {
            submittingLoader.hide()
        }
    }

    /**
     * Retry resubmits the same stored endGameResult and flag, with no limit on attempts; Dismiss
     * leaves the game screen open with results unsent.
     */
    fun showRetryCompleteDialog(isAbandon: Boolean) {
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setTitle("Failed to submit game results")
            .setMessage("Please check your internet connection and try again")
            .setPositiveButton("Retry") {dialog,_ ->
                dialog.dismiss()
                doGameCompletion(isAbandon)
            }.setNegativeButton("Dismiss") {dialog,_ ->
                dialog.dismiss()
            }.create().show()
    }
}
