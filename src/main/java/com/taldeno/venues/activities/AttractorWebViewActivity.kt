/*
 * Shows one attractor, banner or about link, picked by id extras, as a web page in a WebView or as
 * a full-screen image loaded with Picasso. onCreate reads the ids, looks each up in Realm, sets up
 * download handling and registers a global layout listener. Content is loaded only in
 * onGlobalLayout, after the first layout pass. The records are handled in the order attractor,
 * banner, about link. If more than one is found, the later ones overwrite the title and load their
 * own URL.
 */
package com.taldeno.venues.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.mikepenz.iconics.view.IconicsImageView
import com.taldeno.venues.R
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.AboutLink
import com.taldeno.venues.storage.Attractors
import com.taldeno.venues.storage.Banner
import com.squareup.picasso.Picasso

import io.realm.Realm

class AttractorWebViewActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each field comes from its own extra, and any of them can be non-null.
     */
    private var attractor: Attractors? = null
    private var banner: Banner? = null
    private var aboutLink: AboutLink? = null

    override fun getLayoutResource(): Int { return R.layout.activity_attractor_webview }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        findViewById<IconicsImageView>(R.id.closeBtn).setOnClickListener { onBackPressed() }

        // -1 is the default used when an extra is missing.
        val mobileAttractorId = intent.getLongExtra("mobileAttractorId", -1)
        val mobileBannerId = intent.getLongExtra("mobileBannerId", -1)
        val mobileAboutItemId = intent.getLongExtra("mobileAboutItemId", -1)

        // Leaves the screen when none of the three ids was passed.
        if(mobileAttractorId == -1L && mobileBannerId == -1L && mobileAboutItemId == -1L) {
            onBackPressed()
        }

        attractor = Attractors.getById(mobileAttractorId, Realm.getDefaultInstance())
        banner = Banner.getById(mobileBannerId, Realm.getDefaultInstance())
        aboutLink = AboutLink.getById(mobileAboutItemId, Realm.getDefaultInstance())

        // Leaves when none of the ids matched a stored record.
        if(attractor == null && banner == null && aboutLink == null) {
            onBackPressed()
        }

        // Defers loading until the window has been laid out. onGlobalLayout removes this listener
        // again.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)

        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        // Only on API 24 and above does a download link do anything. It opens the file with a
        // quick-view handler, or with ACTION_VIEW if none exists, and then closes this screen.
        findViewById<WebView>(R.id.webView).setDownloadListener { url, _, _, _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val intent = Intent(Intent.ACTION_QUICK_VIEW)
                intent.data = Uri.parse(url)

                // Only the quick-view intent is checked for a handler; the ACTION_VIEW fallback is
                // started without a check.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(url)
                    startActivity(browserIntent)
                }

                onBackPressed()
            }
        }
    }

    override fun onGlobalLayout() {
        // Removed first so the content loads once, not on every later layout pass.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        attractor?.let {
            findViewById<TextView>(R.id.pageTitle).text = it.displayText

            var attractorLoadUrl: String?

            if(it.externalLinkUrl.isNullOrBlank()) {
                val dynamicUrl = it.fullscreenS3Key
                if (!dynamicUrl.isNullOrBlank()) {
                    findViewById<WebView>(R.id.webView).visibility = View.GONE
                    // Height 0 keeps the aspect ratio, and onlyScaleDown skips enlarging. On a
                    // 1080 px wide device, a 2160×1080 image becomes 1080×540, while a 540 px wide
                    // image stays as it is.
                    Picasso.get().load(attractor?.fullscreenS3Key)
                            .centerInside()
                            .resize(UserPref.deviceWidth, 0)
                            .onlyScaleDown()
                            .into(findViewById<ImageView>(R.id.imageView))
                }
            } else {
                // Replaces each exact, case-sensitive "{userPin}" in the link with the stored PIN.
                // For example, "pin={userPin}" with PIN 1234 becomes "pin=1234".
                if (it.attractorType == "WithQueryParams") {
                    attractorLoadUrl = it.externalLinkUrl?.replace("{userPin}", UserPref.biometricsUserPinCode, ignoreCase = false)
                } else {
                    attractorLoadUrl = it.externalLinkUrl
                }

                // The user PIN is kept out of the log
                println("ZYY attractorLoadUrl: ${it.externalLinkUrl}")

                // This return leaves onGlobalLayout itself, because let is inline, so the banner
                // and about-link blocks are skipped as well.
                if (attractorLoadUrl.isNullOrBlank()) return

                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
                // Turns on JavaScript and DOM storage, fits the page to the screen width through
                // the wide viewport and overview mode, and allows pinch zoom.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.loadsImagesAutomatically = true
                settings.builtInZoomControls = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true

                findViewById<WebView>(R.id.webView).loadUrl(attractorLoadUrl)
            }
        }

        // A banner prefers its external link and falls back to the full-screen image. Unlike the
        // other two records, it never sets the page title.
        banner?.let {
            if (!it.externalLinkUrl.isNullOrBlank()) {
                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.loadsImagesAutomatically = true
                settings.builtInZoomControls = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true

                findViewById<WebView>(R.id.webView).loadUrl(banner!!.externalLinkUrl!!)
            } else {
                if (!it.fullscreenS3Key.isNullOrBlank()) {
                    findViewById<WebView>(R.id.webView).visibility = View.GONE
                    Picasso.get().load(banner?.fullscreenS3Key)
                            .centerInside()
                            .resize(UserPref.deviceWidth, 0)
                            .onlyScaleDown()
                            .into(findViewById<ImageView>(R.id.imageView))
                }
            }
        }

        // An about link sets the title and loads only its URL; it has no image fallback.
        aboutLink?.let {
            findViewById<TextView>(R.id.pageTitle).text = it.displayText
            if (!it.externalLinkUrl.isNullOrBlank()) {
                findViewById<ImageView>(R.id.imageView).visibility = View.GONE

                val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.loadsImagesAutomatically = true
                settings.builtInZoomControls = true
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true

                findViewById<WebView>(R.id.webView).loadUrl(aboutLink!!.externalLinkUrl!!)
            }
        }
    }
}
