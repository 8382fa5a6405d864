/*
 * Shows a full-screen membership card: a QR code built from the stored digital member card value,
 * the member's name, number, join and expiry dates, an optional photo and a live clock. onCreate
 * picks a QR size from the stored device dimensions, inflates the card layout and fills it from
 * UserPref, then colours the page and QR code by VenueConfigPref's card theme. A Timer started in
 * onResume and cancelled in onPause rewrites the clock text each second, sending every update to
 * the main thread because views may only be changed there.
 */
package com.taldeno.venues.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.birbit.android.jobqueue.JobManager
import com.google.zxing.EncodeHintType
import com.taldeno.venues.R
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.PEService
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_membershipcard.*
import kotlinx.android.synthetic.main.membership_card_default.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.glxn.qrgen.android.QRCode

class MembershipCardActivity : AppCompatActivity() {
    @Inject
    lateinit var jobManager: JobManager

    @Inject
    lateinit var peService: PEService

    /**
     * Both references are replaced on every startTimer call, and stopTimer cancels whichever pair
     * is current, so the onResume/onPause pairing cancels each timer before the next one replaces
     * it.
     */
    var timerTask: TimerTask? = null
    private var timer: Timer? = null

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membershipcard)
        // Lets the content lay out behind the system bars so the card fills the whole screen.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        closeBtn.setOnClickListener {
            onBackPressed()
        }

        println("YY ${UserPref.deviceHeight}")

        val qrsize: Int

        // The QR side is a fraction of screen width chosen by height; for example, width 1440 and
        // height 2560 gives 1440 * 0.55 = 792 px, while height 3040 gives 1440 * 0.60 = 864 px,
        // with toInt truncating any fraction.
        if (UserPref.deviceHeight <= 2560) {
            println("YY is less than 525")
            qrsize = (UserPref.deviceWidth * 0.55).toInt()
        } else {
            qrsize = (UserPref.deviceWidth * 0.60).toInt()
        }

        // The clock text is filled here so it shows before the first timer tick, and the card
        // layout is inflated before its synthetic views are read.
        setTimeString()
        createMembershipCardView()

        // Only the exact string "WHITE" selects the light theme; any other value falls through to
        // the dark branch.
        if (VenueConfigPref.membershipCardTheme == "WHITE"){
            (WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars) = true // make icons dark

            rootLayout.setBackgroundColor(Color.WHITE)
            closeBtn.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            pageTitle.setTextColor(Color.BLACK)
            timeHelperText.setTextColor(Color.BLACK)
            qrCodeHelperText.setTextColor(Color.BLACK)

            // The !! means a missing drawable resource throws here rather than leaving the
            // container without a border.
            val qrDrawable: Drawable =
                ContextCompat.getDrawable(this, R.drawable.rounded_border_white)!!
            DrawableCompat.setTint(qrDrawable, ContextCompat.getColor(this, R.color.black_40))
            ivQrCodeContainer.setBackgroundDrawable(qrDrawable)

            // Both branches encode the same member card text as a qrsize square with a margin hint
            // of 2; only the foreground colour and border tint differ.
            val qrgBitmap: Bitmap =
                QRCode.from(UserPref.digitalMemberCard).withColor(Color.BLACK, 0xFFFFAA)
                    .withSize(qrsize, qrsize)
                    .withHint(EncodeHintType.MARGIN, "2")
                    .bitmap()
            ivQrCode.setImageBitmap(qrgBitmap)

        } else {
            // This branch leaves the status bar icon appearance at its default.
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black))

            val qrDrawable: Drawable =
                ContextCompat.getDrawable(this, R.drawable.rounded_border_white)!!
            DrawableCompat.setTint(qrDrawable, ContextCompat.getColor(this, R.color.white))
            ivQrCodeContainer.setBackgroundDrawable(qrDrawable)

            val qrgBitmap: Bitmap =
                QRCode.from(UserPref.digitalMemberCard)
                    .withColor(Color.WHITE, 0xFFFFAA)
                    .withSize(qrsize, qrsize)
                    .withHint(EncodeHintType.MARGIN, "2")
                    .bitmap()

            ivQrCode.setImageBitmap(qrgBitmap)
        }

    }


    fun createMembershipCardView() {

        // Inflating with attachToRoot false and then calling addView attaches the card exactly
        // once, so calling this method again would stack a second card in the container.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.membership_card_default, memberCardContainer, false)

        memberCardContainer.addView(view)

        var firstName = UserPref.firstName
        firstName = firstName.toUpperCase()

        var lastName = UserPref.lastName
        lastName = lastName.toUpperCase()

        memCard_userName.text = "$firstName $lastName"
        memCard_MemberNumber.text = UserPref.cmsplayerId
        txtMemberExpiry.text = getMemberExpiryString()
        txtMemberSince.text = getMemberSinceString()

        // The photo card shows only when a file name is stored; Picasso loads the image
        // asynchronously into ivUserImage.
        if (UserPref.memberS3ImageFileName != null) {
            cvUserImage.visibility = View.VISIBLE
            Picasso.get().load(UserPref.memberS3ImageFileName).into(ivUserImage)
        } else {
            cvUserImage.visibility = View.GONE
        }

    }

    /**
     * Formats the stored epoch-millis value in the default time zone and locale as a day without a
     * leading zero, an abbreviated month and a four-digit year.
     */
    fun getMemberSinceString(): String {
        val sdf = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = (UserPref.memberSinceTimeMillis)
        return "Member Since ${sdf.format(calendar.time)}"
    }

    fun getMemberExpiryString(): String {
        val sdf = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = (UserPref.memberExpirationTimeMillis)
        return "Expires ${sdf.format(calendar.time)}"
    }

    fun setTimeString() {
        // hh gives a 12-hour hour, aaa adds the AM/PM marker, and 'at' is a quoted literal.
        val sdf = SimpleDateFormat("d MMM yyyy 'at' hh:mm:ss aaa", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = (System.currentTimeMillis())
        val txtTime = sdf.format(calendar.time)
        timeHelperText.text = txtTime
    }

    /***************************************************************************************
     * START TIMER
     ***************************************************************************************/
    fun startTimer() {
        timerTask = object : TimerTask() {
            override fun run() {
                // run executes on the Timer's own thread, so the view update is launched on the
                // main dispatcher.
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.Main) {
                        setTimeString()
                    }
                }
            }
        }
        // Each call creates a new Timer thread, which stopTimer ends; the first tick runs at once,
        // then every 1000 ms, so the clock text appears without a one-second blank.
        timer = Timer().apply { scheduleAtFixedRate(timerTask!!, 0, 1000) }
    }

    /***************************************************************************************
     * STOP TIMER
     ***************************************************************************************/
    fun stopTimer() {
        // Cancelling the Timer ends its thread, but an update already launched on the main thread
        // can still run once.
        timerTask?.cancel()
        timer?.cancel()
    }

}
