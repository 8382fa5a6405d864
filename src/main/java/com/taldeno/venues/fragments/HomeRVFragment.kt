/*
 * Runs the home screen: a five-page horizontal RecyclerView pager kept in step with a bottom
 * navigation bar, under a header of user details read from UserPref and VenueConfigPref. Page 2 is
 * the centre page. Swiping away from it fades and slides the header, a background scrolls with the
 * pager for a parallax effect, and settling back on it queues refresh jobs and replays a tier
 * progress animation. The unread-message badge, the playable-game badge and the banner come from
 * Realm change listeners, and banners rotate through tasks on one Timer that hop to the main
 * thread. onCreateView needs the activity set in onAttach, the tier animation waits for the first
 * global layout to measure its images, and the EventBus handlers only receive events between
 * onStart and onStop.
 */
package com.taldeno.venues.fragments

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.utils.MDUtil
import com.birbit.android.jobqueue.JobManager
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.nex3z.notificationbadge.NotificationBadge
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.Config
import com.taldeno.venues.R
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.MembershipCardActivity
import com.taldeno.venues.activities.NotificationsActivity
import com.taldeno.venues.adapters.BasePageVH
import com.taldeno.venues.adapters.PageModel
import com.taldeno.venues.adapters.RecyclerViewPagerAdapter
import com.taldeno.venues.core.RVPageScrollState
import com.taldeno.venues.core.RVPagerSnapHelperListenable
import com.taldeno.venues.core.RVPagerStateListener
import com.taldeno.venues.core.VisiblePageState
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.events.UserProfileEvent
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.jobs.GetNotificationMessageHistoryJob
import com.taldeno.venues.jobs.GetUserJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.Banner
import com.taldeno.venues.storage.FlashMessage
import com.taldeno.venues.storage.Game
import com.taldeno.venues.ui.PrefixRelativeTimeView
import com.taldeno.venues.utilities.DurationLinearLayoutManager
import com.taldeno.venues.utilities.NumberUtilities
import com.taldeno.venues.utilities.ViewUtils
import com.taldeno.venues.utilities.asDp
import com.taldeno.venues.utilities.dpToPixels
import com.warkiz.tickseekbar.TickSeekBar

import io.realm.Realm
import io.realm.RealmResults

import java.text.DecimalFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The host must be a BaseActivity: onAttach casts the context, so any other host fails there with
 * a ClassCastException.
 */
class HomeRVFragment : Fragment() {

    /**
     * Filled by App.activityComponent.inject in onCreate; refreshUserData is the only user,
     * queuing the three refresh jobs on it.
     */
    @Inject
    lateinit var jobManager: JobManager

    /**
     * Set in onAttach and cleared in onDetach. Banner ticks and banner taps reach it with ?. and
     * do nothing once it is null, while onCreateView and the notifications tap use !! and need it
     * set.
     */
    private var mActivity: BaseActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as BaseActivity
    }

    override fun onDetach() {
        super.onDetach()
        // Resetting here detaches the animator update listeners, so a progress animation that is
        // still running stops writing to views; its view lookups go through view?. and are skipped
        // when no view exists.
        resetTierAnimation()
        mActivity = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // What runs against the view stops with it: the Realm listeners and their instances, the
        // banner rotation and the tier animation.
        messageResults?.removeAllChangeListeners()
        gameResults?.removeAllChangeListeners()
        bannerResults?.removeAllChangeListeners()
        // Each instance was opened by one of the three setup*Listener methods; clearing the list
        // lets the next onViewCreated open fresh ones without closing any twice.
        realms.forEach { it.close() }
        realms.clear()
        // Only the task is cancelled; the Timer survives so a re-created view can schedule a new
        // rotation on it.
        bannerUpdateTask?.cancel()
        resetTierAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A cancelled Timer cannot take new tasks, so it is cancelled only here, once no view can
        // schedule a rotation again.
        bannerTimer.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Registration spans onStart to onStop, a window in which the view exists, so the
        // handlers' requireView() calls find it; events posted outside this window are not
        // delivered to this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Five pages for the five tab positions 0 to 4 that setupTabClicks and setSelectedTab map to
     * menu items; the adapter receives this same list.
     */
    private val mPages = listOf(PageModel(), PageModel(), PageModel(), PageModel(), PageModel())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens before any page can be selected, so jobManager is set by the time
        // refreshUserData first runs.
        App.activityComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Bottom Tabs
        with(MDUtil) { requireView().findViewById<BottomNavigationView>(R.id.bottomNavView).waitForHeight {
            // MDUtil.waitForHeight runs this block with the bottom bar as receiver once the bar
            // has been measured. Its height becomes the popup's bottom padding; for example, a 168
            // px bar gives 168 px, so the popup content sits above the bar.
            val height = this.measuredHeight
            // Adjust amount to match height
            requireView().findViewById<FrameLayout>(R.id.centerTabPopupView).apply {
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    height
                )
            }
        } }

        // setupTabClicks creates the games badge and hides it, before setupGameCountListener looks
        // it up again with getOrCreateBadge.
        setupMembershipCard()
        setupTabClicks()

        // Default to middle page
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(2)
        // The pager opens on page 2 with the Me tab selected to match. Right after
        // scrollToPosition no layout pass has run, so the holder lookup below may return null, and
        // the ?. then skips onSelected.
        setSelectedTab(2)

        // Update trigger the state listener to run callback
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(2) as BasePageVH?)?.onSelected()

        // adjust layout to be centered if possible
        when (BuildConfig.PROFILE_LAYOUT_POSITION) {
            "CENTER" -> {
                // Only the value CENTER changes the layout; any other build value keeps the
                // gravity set in the layout file.
                requireView().findViewById<TextView>(R.id.txtWelcome).gravity = Gravity.CENTER_HORIZONTAL
                requireView().findViewById<TextView>(R.id.txtUserFirstName).gravity =
                    Gravity.CENTER_HORIZONTAL
                requireView().findViewById<TextView>(R.id.txtMemberNumber).gravity =
                    Gravity.CENTER_HORIZONTAL
            }
        }

        // events
        setupNotificationBadgeListener()
        // Each of the three listener setups opens its own Realm instance and adds it to realms;
        // setUserData then fills the header from preferences without waiting for any listener.
        setupGameCountListener()
        setupAppBannerListener()
        setUserData()
    }

    private fun setupMembershipCard() {
        // Runs from onViewCreated and again on every AppThemeEvent, so the button follows the
        // current flag. A hidden button keeps its place in the layout at alpha 0 with no click
        // listener. onPageScroll writes its alpha only while the flag is true, so it stays
        // invisible while paging.
        when (VenueConfigPref.enableMembershipCard) {
            true -> {
                // Show digital membership card button
                requireView().findViewById<IconicsImageView>(R.id.memberBadgeBtn).alpha = 1f

                requireView().findViewById<IconicsImageView>(R.id.memberBadgeBtn)
                    .setOnClickListener {
                        // A blank stored card value makes the tap do nothing.
                        if (UserPref.digitalMemberCard.isBlank()) return@setOnClickListener

                        startActivity(
                            Intent(
                                mActivity,
                                MembershipCardActivity::class.java
                            )
                        )
                    }
            }
            false -> {
                // Hide membership card button, and remove listener
                requireView().findViewById<IconicsImageView>(R.id.memberBadgeBtn).alpha = 0f
                requireView().findViewById<IconicsImageView>(R.id.memberBadgeBtn)
                    .setOnClickListener(null)
            }
        }
    }


    /**
     * Delivered on the main thread, as the view calls inside setupMembershipCard require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppThemeEvent) {
        setupMembershipCard()
    }


    /** The Realm instances the view's listeners read through, closed in onDestroyView. */
    private val realms = mutableListOf<Realm>()

    /**
     * Kept so onDestroyView can remove its listener; the badge number is the size of this result
     * set.
     */
    private var messageResults: RealmResults<FlashMessage>? = null
    private fun setupNotificationBadgeListener() {
        val realm = Realm.getDefaultInstance().also { realms.add(it) }
        messageResults = FlashMessage.countAllUnseen(realm)

        // The listener calls requireView(), so onDestroyView removes it with the view.
        messageResults!!.addChangeListener { result ->
            if (result.size > 0 && requireView().findViewById<NotificationBadge>(R.id.notificationBadge) != null) {
                // Three rows give a badge showing 3, animated; an empty set clears the badge, also
                // animated. The findViewById checks skip both cases when the badge view is absent.
                requireView().findViewById<NotificationBadge>(R.id.notificationBadge)
                    .setNumber(result.size, true)

            } else if (result.size == 0 && requireView().findViewById<NotificationBadge>(R.id.notificationBadge) != null) {
                requireView().findViewById<NotificationBadge>(R.id.notificationBadge).clear(true)
            }
        }
    }

    private var gameResults: RealmResults<Game>? = null
    private fun setupGameCountListener() {
        val realm = Realm.getDefaultInstance().also { realms.add(it) }

        gameResults = Game.getPlayableCount(realm)

        gameResults!!.addChangeListener { results ->
            var gamesAvailCount = 0
            // The time is read once per change notification, and the count is recomputed only when
            // Realm reports a change, never on a clock. With now at 5,000 ms, games playable at
            // 4,000 and 6,000 count as 1, and the second is only counted by a notification that
            // arrives after 6,000.
            val nowMillis = System.currentTimeMillis()
            results.forEach { game ->
                // A game without a playable time is not playable.
                if (nowMillis >= (game.epochTimePlayableAt ?: Long.MAX_VALUE)) {
                    gamesAvailCount++
                }
            }

            // getOrCreateBadge returns the badge set up in setupTabClicks, so its 4 dp offset
            // carries over; the ?. skips the update if the bar cannot be found.
            val badgeDrawable =
                requireView().findViewById<BottomNavigationView>(R.id.bottomNavView)?.getOrCreateBadge(
                    R.id.menuGames
                )

            // A zero count hides the badge instead of showing 0.
            if (gamesAvailCount > 0) {
                badgeDrawable?.number = gamesAvailCount
                badgeDrawable?.isVisible = true
            } else {
                badgeDrawable?.isVisible = false
            }
        }
    }

    private var bannerResults: RealmResults<Banner>? = null
    /**
     * Index of the next banner to display. It is read and changed only on the main thread, by this
     * listener and by each rotation tick passed through runOnUiThread.
     */
    private var currentBannerIndex = 0
    private fun setupAppBannerListener() {
        val realm = Realm.getDefaultInstance().also { realms.add(it) }

        bannerResults = Banner.getShowingTodayByRecent(realm)
        bannerResults!!.addChangeListener { results ->
            println("ZZ valid banners: ${results.size}")

            // The flag is cleared on every change and set again only if startRollingBanner runs
            // below.
            if (bannerRollingStarted) {
                bannerRollingStarted = false
            }

            // Stopping the previous rotation first keeps a single task advancing
            // currentBannerIndex.
            bannerUpdateTask?.cancel()

            // Keeps the index inside the new result set before a tick reads it. With 3 banners, an
            // index of 2 or more goes back to 0, while an index of 1 stays 1.
            if (currentBannerIndex >= (results.size - 1)) {
                currentBannerIndex = 0
            }

            // Two or more banners rotate, and exactly one is shown fixed. An empty set leaves the
            // banner view as it was, since firstOrNull yields null and nothing runs.
            if (results.size > 1) {
                // more than 1 banner, start rotating display
                startRollingBanner()
            } else {
                results.firstOrNull()?.apply {
                    requireView().findViewById<SimpleDraweeView>(R.id.sdvAppBanner)
                        ?.setImageURI(this.thumbnailS3Key)
                    requireView().findViewById<SimpleDraweeView>(R.id.sdvAppBanner)
                        ?.setOnClickListener {
                            // A banner with neither an external link nor a fullscreen image
                            // ignores taps. Otherwise only its mobileBannerId is handed to
                            // AttractorWebViewActivity, and the !! makes a null id throw.
                            if (this.externalLinkUrl.isNullOrBlank() && this.fullscreenS3Key.isNullOrBlank()) return@setOnClickListener

                            val intent = Intent(mActivity, AttractorWebViewActivity::class.java)
                            intent.putExtra(
                                "mobileBannerId",
                                this.mobileBannerId!!
                            )
                            mActivity?.startActivity(intent)
                        }
                }
            }
        }

    }

    private var bannerRollingStarted = false
    /**
     * The rotation task currently scheduled, kept so the listener and onDestroyView can cancel it.
     */
    private var bannerUpdateTask: TimerTask? = null
    /**
     * One timer lives as long as the fragment; each rotation is a new task on it, and the previous
     * task is cancelled before the next one is scheduled or when the view goes.
     */
    private val bannerTimer = Timer()

    /**
     * The first tick runs at once and shows banner currentBannerIndex, then one tick follows per
     * period; an appBannerUpdateIntervalSecs of 10 gives 10,000 ms. Timer rejects a period of zero
     * or less, so the interval must be positive.
     */
    private fun startRollingBanner() {
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer thread; Realm results and views must be touched on
                // the main thread, hence runOnUiThread. When detached, mActivity is null and the
                // tick does nothing; a tick handed over just before the view went finds no view.
                mActivity?.runOnUiThread {

                    if (view == null || bannerResults == null || bannerResults!!.isEmpty()) return@runOnUiThread
                    // Each tick shows the banner at the index, rebinds the tap to that same banner
                    // and moves on. With 3 banners the indices shown run 0, 1, 2, 0, 1 and so on.
                    bannerResults!![currentBannerIndex]?.apply {
                        // display the banner
                        requireView().findViewById<SimpleDraweeView>(R.id.sdvAppBanner)
                            ?.setImageURI(this.thumbnailS3Key)
                        requireView().findViewById<SimpleDraweeView>(R.id.sdvAppBanner)
                            ?.setOnClickListener {
                                // Same tap rule as the single-banner case in
                                // setupAppBannerListener.
                                if (this.externalLinkUrl.isNullOrBlank() && this.fullscreenS3Key.isNullOrBlank()) return@setOnClickListener

                                val intent =
                                    Intent(mActivity, AttractorWebViewActivity::class.java)
                                intent.putExtra(
                                    "mobileBannerId",
                                    this.mobileBannerId!!
                                )
                                mActivity?.startActivity(intent)
                            }

                        // increment for next banner
                        if (currentBannerIndex >= (bannerResults!!.size - 1)) {
                            // reset to 0
                            currentBannerIndex = 0
                        } else {
                            // increment
                            currentBannerIndex++
                        }
                    }
                }
            }
        }
        bannerUpdateTask = task
        // At a fixed rate, ticks that fall behind run back to back to catch up instead of being
        // skipped.
        bannerTimer.scheduleAtFixedRate(task, 0, 1000L * VenueConfigPref.appBannerUpdateIntervalSecs)
        bannerRollingStarted = true
    }

    /**
     * Sets up the games badge and the bar's shape, then maps menu taps to pager scrolls;
     * setSelectedTab handles the reverse direction, from page to tab.
     */
    private fun setupTabClicks() {
        val gamesTabBadge =
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavView)
                .getOrCreateBadge(R.id.menuGames)
        gamesTabBadge.verticalOffset += dpToPixels(4)
        // Stays hidden until setupGameCountListener counts at least one playable game.
        gamesTabBadge.isVisible = false

        // round corners for tab bar
        val cornerRadius = 34.asDp()
        // The cast requires the bar's background to be a MaterialShapeDrawable. Only the two top
        // corners get the 34 dp radius; the bottom ones keep the existing shape.
        val materialShapeDrawable =
            requireView().findViewById<BottomNavigationView>(R.id.bottomNavView).background as MaterialShapeDrawable
        materialShapeDrawable.apply {
            shapeAppearanceModel = shapeAppearanceModel
                .toBuilder()
                .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
                .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                .build()
        }

        // Menu ids map to page indices 0 to 4, the inverse of setSelectedTab's mapping.
        requireView().findViewById<BottomNavigationView>(R.id.bottomNavView)!!.setOnNavigationItemSelectedListener { item ->
            var position = -1

            when (item.itemId) {
                R.id.menuOffers -> {
                    position = 0
                }
                R.id.menuClubEvents -> {
                    position = 1
                }
                R.id.menuMe -> {
                    position = 2
                }
                R.id.menuGames -> {
                    position = 3
                }
                R.id.menuPromotions -> {
                    position = 4
                }
            }

            // Jumping between two side pages scrolls past page 2. The lock stops onPageScroll from
            // fading and moving the centre header during that pass, and onPageSelected clears it.
            // It is set for a jump from 0 to 4, but not for 0 to 2 or 2 to 4.
            if (currentPageIndex != 2 && position != 2) {
                showUserViewAnimationLocked = true
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .smoothScrollToPosition(position)
            // Returning true lets the bar show the tapped item as selected.
            return@setOnNavigationItemSelectedListener true
        }
    }

    /**
     * Syncs the bar to a page after a swipe, and tells the page's holder it is selected when that
     * holder is laid out. Any index other than 0, 1, 3 and 4 selects the Me item; for example, 7
     * maps to menuMe.
     */
    fun setSelectedTab(selectedTabIndex: Int) {
        val menuItemId = when (selectedTabIndex) {
            0 -> R.id.menuOffers
            1 -> R.id.menuClubEvents
            3 -> R.id.menuGames
            4 -> R.id.menuPromotions
            else -> R.id.menuMe
        }

        requireView().findViewById<BottomNavigationView>(R.id.bottomNavView)!!
            .setSelectedItemId(menuItemId)

        (requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(selectedTabIndex) as? BasePageVH)?.onSelected()


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_main, container, false)

        val recyclerView: RecyclerView = v.findViewById(R.id.recyclerView)
        val bgHorizontalScrollView = v.findViewById<HorizontalScrollView>(R.id.bgHorizontalScrollView)
        val ivBackground = v.findViewById<ImageView>(R.id.ivBackground)

        // container!! requires a parent container, and the adapter gets the activity through
        // mActivity!!, which onAttach set earlier.
        recyclerView.layoutManager =
            DurationLinearLayoutManager(container!!.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = RecyclerViewPagerAdapter(
            mPages,
            mActivity!!
        )

        // Round corners on banner image view
        val sdvAppBanner: SimpleDraweeView = v.findViewById<SimpleDraweeView>(R.id.sdvAppBanner)!!
        // Drawee's aspect ratio is width over height, so a banner 360 dp wide is drawn 60 dp tall.
        sdvAppBanner.aspectRatio = 6.0f
        // Fresco takes the corner radius in pixels, so 8 dp is converted first.
        val roundingParams = RoundingParams.fromCornersRadius(ViewUtils.pxFromDp(8f)) // dp
        sdvAppBanner.hierarchy.roundingParams = roundingParams

        // Milton animation images
        val llTierImagesBackground = v.findViewById<LinearLayout>(R.id.llTierImagesBackground)
        // Each tier image starts with the container's declared height and wraps its width;
        // setupTierBarLayoutCorrector later gives them equal widths once the bar is measured.
        var imgViewHeight = llTierImagesBackground.layoutParams.height
        Config.venueStatusBarDrawableList.forEach {
            val iv = ImageView(context)
            iv.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imgViewHeight
                )
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE

            iv.setPadding(
                Config.venueStatusBarPadding,
                Config.venueStatusBarPadding,
                Config.venueStatusBarPadding,
                Config.venueStatusBarPadding
            )
            // 0.45 is the dimmed resting alpha. resetTierAnimation and the shrink step restore it,
            // and only a popped-up image goes to 1.
            iv.alpha = 0.45f

            iv.setImageDrawable(ResourcesCompat.getDrawable(resources, it, null))

            llTierImagesBackground.addView(iv)
        }

        // Tier progress bar

        val tierProgressBar = v.findViewById<TickSeekBar>(R.id.tierProgressBar)
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
        // venueTierLevelColour must be a colour string it accepts.
        val venueStatusBarColor = Color.parseColor(Config.venueTierLevelColour)
        tierProgressBar.setProgressTrackColor(venueStatusBarColor)

        //setup status bar thumb
        val thumb = ResourcesCompat.getDrawable(resources, Config.venueStatusBarDrawable, null)!!
        // SRC_IN keeps the thumb's shape and replaces its colours with the tier colour.
        thumb.setColorFilter(
            venueStatusBarColor,
            PorterDuff.Mode.SRC_IN
        )
        tierProgressBar.setThumbDrawable(thumb)

        v.findViewById<TextView>(R.id.tvTierLevel).setTextColor(venueStatusBarColor)
        v.findViewById<TextView>(R.id.tvReachNextTier).setTextColor(venueStatusBarColor)

        // Both take the views found here instead of looking them up later. The corrector waits for
        // the first global layout, so no tier animation can run before it.
        setupPageAnimations(recyclerView, bgHorizontalScrollView)
        setupTierBarLayoutCorrector(recyclerView, bgHorizontalScrollView, ivBackground)


        return v
    }


    /**
     * Scroll offset that centres the background; it is null until the first global layout, so
     * onPageScroll skips the parallax before then.
     */
    var bgImageCenter : Int? = null
    /**
     * Measured width of the tier image row, used to turn the animated x position into a
     * percentage. It is set just before allowTierAnimation becomes true, which keeps the !! in the
     * animation's update listener from seeing null.
     */
    var tierImagesContainerWidth : Double? = null
    private fun setupTierBarLayoutCorrector(recyclerView: RecyclerView, scrollView: HorizontalScrollView, bgImg: ImageView){
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Attempt to update layout after first paint
                // center the background image in the scroll view:
                // half of (image width - scroll view width) is the centered scroll offset
                bgImageCenter = (bgImg.width - scrollView.width)/2
                bgImageCenter?.let {
                    scrollView.scrollTo(it, 0)
                }

                // calculate width so images fill bar
                val barMeasuredWidth = requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground).measuredWidth
                requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)?.also { llTierImagesBackground ->
                    if (llTierImagesBackground.childCount > 0) {
                        for (i in 0 until llTierImagesBackground.childCount) {
                            val tierImage = llTierImagesBackground.getChildAt(i)
                            // With a 1,000 px bar and 5 drawables, each image gets 200 px; integer
                            // division means a 1,003 px bar still gives 200 each. The height below
                            // uses the measurement from before the requested layout, so 100 px
                            // becomes 120.
                            tierImage.layoutParams.width = barMeasuredWidth / Config.venueStatusBarDrawableList.size
                            tierImage.invalidate()
                            tierImage.requestLayout()
                            //adjust it for above aspect ratio
                            tierImage.layoutParams.height = (tierImage.measuredHeight * 1.2).toInt()

                            // Save these position for our animation listener down below
                            val xPositionFix = ((barMeasuredWidth / Config.venueStatusBarDrawableList.size) * i) + ((barMeasuredWidth / Config.venueStatusBarDrawableList.size) / 4)
                            // Each threshold is a quarter of the way into its slot: with 200 px
                            // slots the values are 50, 250, 450, 650 and 850.
                            // doMiltonTierAnimation pops image i once the animated x reaches entry
                            // i.
                            tierImagesXPositions.add(xPositionFix)
                        }
                    }
                }

                requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)?.requestLayout()

                // Read after requestLayout has been asked for but before it runs, so this is the
                // row width from the current measurement.
                tierImagesContainerWidth = requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground).measuredWidth.toDouble()
                // From here on doMiltonTierAnimation may run; nothing clears this flag again.
                allowTierAnimation = true

                // The first run of the tier animation waits 300 ms after this layout. It then
                // moves to the main thread through a GlobalScope coroutine, which is not tied to
                // the fragment's lifecycle.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        GlobalScope.launch(Dispatchers.Main) {
                            // The view may be gone by now.
                            if(view?.findViewById<LinearLayout>(R.id.llTierImagesBackground) != null) {
                                doMiltonTierAnimation()
                            }
                        }
                    }
                }, 300)

                // Removing the listener makes this block run for the first global layout only.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Page the pager last settled on, starting at 2 to match onViewCreated; onPageSelected updates
     * it, and the tab click lock reads it.
     */
    var currentPageIndex = 2
    private fun setupPageAnimations(recyclerView: RecyclerView, scrollview: HorizontalScrollView) {
        RVPagerSnapHelperListenable().attachToRecyclerView(
            recyclerView,
            object : RVPagerStateListener {
                override fun onPageScroll(pagesState: List<VisiblePageState>) {

                    bgImageCenter?.let {
                        // Parallax offset relative to page 2 when each page is one RecyclerView
                        // width. At a width of 1,080, the page 3 offset of 3,240 gives (3,240 −
                        // 2,160) × 0.04 = 43 px right of centre. Page 0 gives −86, and page 2
                        // itself gives the centre.
                        var xCorrector =
                            ((recyclerView.computeHorizontalScrollOffset() - (recyclerView.width * 2)) * 0.04).toInt()

                        // correct the scrolling by this value
                        xCorrector += it

                        scrollview.scrollTo(xCorrector, 0)
                    }

                    // Each visible page reports its distance from the settled position, and the
                    // centre page drives the header's fade and slide. Every page, the centre
                    // included, sets the notification container's alpha, so when several pages are
                    // visible the last entry in pagesState decides it.
                    pagesState.forEach { pState ->
                        if(pState.index == 2 && !showUserViewAnimationLocked) {
                            // Fixed Center Item
                            // animate in top layer controls
                            val fadeOutEnd = UserPref.deviceWidth * 0.07
                            val lerpAlphaTopContainers = NumberUtilities.mapRange(
                                0.0, fadeOutEnd,
                                1.0, 0.0,
                                abs(pState.distanceToSettledPixels)
                            ).toFloat()

                            // The ranges ask for a translation from 0 at rest to the full device
                            // height once the distance reaches 68% of the device width. When the
                            // translation passes the device width, the tab popup is hidden instead
                            // of moved.
                            val endTranslateY = UserPref.deviceWidth * 0.68
                            val lerpTranslateY = NumberUtilities.mapRange(
                                0.0, endTranslateY,
                                0.0, UserPref.deviceHeight.toDouble(),
                                abs(pState.distanceToSettledPixels)
                            )

                            if(lerpTranslateY>UserPref.deviceWidth){
                                // hide tab background
                                requireView().findViewById<FrameLayout>(R.id.centerTabPopupView).visibility = View.GONE
                            }else {
                                requireView().findViewById<FrameLayout>(R.id.centerTabPopupView).visibility = View.VISIBLE
                                // adjust tab background half circle
                                requireView().findViewById<FrameLayout>(R.id.centerTabPopupView).translationY = lerpTranslateY.toFloat()

                                // adjust points overlay
                                requireView().findViewById<LinearLayout>(R.id.llPointsContainer).alpha = lerpAlphaTopContainers
                            }

                            requireView().findViewById<ConstraintLayout>(R.id.clBannerContainer).alpha = lerpAlphaTopContainers
                            // The banner, name and tier containers move by 1.25, 1.5 and 2 times
                            // the same translation, so the three drift apart while the page moves.
                            requireView().findViewById<ConstraintLayout>(R.id.clBannerContainer).translationY = (lerpTranslateY * 1.25).toFloat()

                            requireView().findViewById<ConstraintLayout>(R.id.clNotificationContainer).alpha = lerpAlphaTopContainers

                            // Touched only while the card is enabled, so a hidden button stays at
                            // alpha 0.
                            if(VenueConfigPref.enableMembershipCard) {
                                requireView().findViewById<IconicsImageView>(R.id.memberBadgeBtn).alpha =
                                    lerpAlphaTopContainers
                            }


                            requireView().findViewById<LinearLayout>(R.id.llUserNameContainer).alpha = lerpAlphaTopContainers
                            requireView().findViewById<LinearLayout>(R.id.llUserNameContainer).translationY = (lerpTranslateY * 1.5).toFloat()


                            requireView().findViewById<LinearLayout>(R.id.clUserTierContainer).alpha = lerpAlphaTopContainers
                            requireView().findViewById<LinearLayout>(R.id.clUserTierContainer).translationY =  (lerpTranslateY * 2.0).toFloat()

                            // fade background overlay when scrolling
                            val endTranslateYBgOverlay = UserPref.deviceWidth * 0.25
                            // The distance is capped at 25% of the device width before mapping.
                            // The overlay therefore rests at venueMaxBgAlpha beyond that distance,
                            // and is at venueMinBgAlpha when the page is settled.
                            val lerpTranslateYBgOverlay = NumberUtilities.mapRange(
                                0.0, endTranslateYBgOverlay,
                                Config.venueMinBgAlpha, Config.venueMaxBgAlpha,
                                min(abs(pState.distanceToSettledPixels).toDouble(), endTranslateYBgOverlay)
                            )
                            requireView().findViewById<View>(R.id.bgSolidOverlay).alpha =  lerpTranslateYBgOverlay.toFloat()

                        } else {
                            // Side pages fade only the notification container, on the same 7%
                            // scale as the centre page.
                            val fadeOutEnd = UserPref.deviceWidth * 0.07
                            val lerpAlphaTopContainers = NumberUtilities.mapRange(
                                0.0, fadeOutEnd,
                                1.0, 0.0,
                                abs(pState.distanceToSettledPixels)
                            ).toFloat()

                            requireView().findViewById<ConstraintLayout>(R.id.clNotificationContainer).alpha = lerpAlphaTopContainers
                        }
                    }
                }

                // Fires when the pager settles: it syncs the tab, records the page and clears the
                // tab click lock. Page 2 queues refresh jobs and replays the tier animation. Any
                // other page resets the animation, so returning to page 2 plays it from zero
                // again.
                override fun onPageSelected(index: Int) {
                    println("VV page selected: $index")
                    setSelectedTab(index)

                    // reset trigger when tab clicked and user animation has not happened
                    currentPageIndex = index
                    showUserViewAnimationLocked = false

                    if(index == 2){
                        refreshUserData()
                        doMiltonTierAnimation()
                    } else {
                        resetTierAnimation()
                    }
                }

                override fun onScrollStateChanged(pageScrollState: RVPageScrollState) {

                }
            })
    }

    /**
     * Re-reads every header field from the preferences; delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onUserDataRefresh(event: UserProfileEvent) {
        setUserData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onAppConfigEvent(event: AppConfigEvent) {
        // "#,###,###" groups digits in thousands, so 1234567 shows as "· STATUS POINTS 1,234,567
        // ·" when the label is "Status Points". This writes the full total; a running tier
        // animation overwrites it on its next frame with its counted-up value.
        val formatter = DecimalFormat("#,###,###")

        requireView().findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "· ${VenueConfigPref.statusPointsText.uppercase(Locale.getDefault())} ${
            formatter.format(
                UserPref.totalPoints
            )
        } ·"

        // Set Next Tier Meta
        val nextTierSlug = UserPref.nextTierLevelText.lowercase(Locale.getDefault()).replace("/", "")
        // Lowercasing and removing slashes turns "N/A" into "na", which shows the top tier
        // message. Otherwise the last word of the label is used: with pointsToQualify 500,
        // statusPointsText "Status Points" and next tier "Gold", the line reads "YOU NEED 500
        // POINTS TO REACH GOLD".
        if (nextTierSlug == "na" || nextTierSlug == "none") {
            requireView().findViewById<TextView>(R.id.tvReachNextTier).text =
                "YOU'RE ALREADY AT THE TOP TIER!"
        } else {
            requireView().findViewById<TextView>(R.id.tvReachNextTier).text =
                "YOU NEED ${UserPref.pointsToQualify} ${VenueConfigPref.statusPointsText.split(
                    " "
                ).last()} TO REACH ${UserPref.nextTierLevelText}".uppercase(Locale.getDefault())
        }

        // Spend label
        requireView().findViewById<TextView>(R.id.txtSpendPointsName).text = VenueConfigPref.availablePointsSpendText
    }

    /**
     * The loading container shows for a fixed 1,000 ms, whenever the three queued jobs happen to
     * finish.
     */
    private fun refreshUserData() {
        // queue background refresh jobs
        jobManager.addJobInBackground(GetUserJob())
        jobManager.addJobInBackground(GetNotificationMessageHistoryJob())
        jobManager.addJobInBackground(GetGamesJob())

        requireView().findViewById<LinearLayout>(R.id.llLoadingContainer)?.visibility = View.VISIBLE

        Timer().schedule(object : TimerTask() {
            override fun run() {
                // The fragment's view may be gone when this timer fires.
                GlobalScope.launch(Dispatchers.Main) {
                    view?.findViewById<LinearLayout>(R.id.llLoadingContainer)?.visibility =
                        View.GONE
                }
            }
        }, 1000)
    }

    /**
     * Writes all header fields from the preferences; it runs once from onViewCreated and again for
     * each UserProfileEvent.
     */
    private fun setUserData() {
        // Points
        val formatter1 = DecimalFormat("#.##")
        // Forcing exactly two fraction digits turns 12.5 into $12.50 and 3 into $3.00.
        formatter1.maximumFractionDigits = 2
        formatter1.minimumFractionDigits = 2

        requireView().findViewById<TextView>(R.id.txtPointsSpend).text =
            "$${formatter1.format(UserPref.currentPointBalanceDollars)}"

        // open notifications
        requireView().findViewById<IconicsImageView>(R.id.notificationsBtn)
            .setOnClickListener {
                // Rebound on every call, replacing the previous listener; the !! needs the
                // fragment to be attached when tapped.
                val intent = Intent(mActivity, NotificationsActivity::class.java)
                mActivity!!.startActivity(intent)
            }

        // Lowercases the whole name and capitalises only its first character, so an all-caps name
        // keeps just its initial capital and any later words stay lowercase.
        requireView().findViewById<TextView>(R.id.txtUserFirstName).text =
            UserPref.firstName.lowercase(Locale.getDefault()).replaceFirstChar { it.uppercase() }
        requireView().findViewById<TextView>(R.id.txtMemberNumber).text =
            "Member #${UserPref.cmsplayerId}"

        // Tier progress bar
        requireView().findViewById<TextView>(R.id.tvTierLevel).text =
            "${UserPref.tierLevelText.uppercase(Locale.getDefault())} TIER"
        // Reapplies the tier colour set in onCreateView, with the same parseColor requirement on
        // the string.
        val venueStatusBarColor = Color.parseColor(Config.venueTierLevelColour)
        if (requireView().findViewById<TickSeekBar>(R.id.tierProgressBar) != null) {
            requireView().findViewById<TextView>(R.id.tvTierLevel).setTextColor(
                venueStatusBarColor
            )
            requireView().findViewById<TextView>(R.id.tvReachNextTier).setTextColor(
                venueStatusBarColor
            )

        }

        val formatter = DecimalFormat("#,###,###")

        requireView().findViewById<TextView>(R.id.tvCurrentStatusPoints).text = "· ${VenueConfigPref.statusPointsText.uppercase(Locale.getDefault())} ${
            formatter.format(
                UserPref.totalPoints
            )
        } ·"

        // Set Next Tier Meta
        val nextTierSlug = UserPref.nextTierLevelText.lowercase(Locale.getDefault()).replace("/", "")
        // Same top-tier rule and wording as onAppConfigEvent.
        if (nextTierSlug == "na" || nextTierSlug == "none") {
            requireView().findViewById<TextView>(R.id.tvReachNextTier).text =
                "YOU'RE ALREADY AT THE TOP TIER!"
        } else {
            requireView().findViewById<TextView>(R.id.tvReachNextTier).text =
                "YOU NEED ${UserPref.pointsToQualify} ${VenueConfigPref.statusPointsText.split(
                    " "
                ).last()} TO REACH ${UserPref.nextTierLevelText}".uppercase(Locale.getDefault())
        }

        // Last updated timestamp for points
        requireView().findViewById<PrefixRelativeTimeView>(R.id.rttvPointsLastUpdated).apply {
            // The relative time view counts from this stored update time.
            this.referenceTime = UserPref.timeLastUpdated
        }
    }

    /**
     * False until the first global layout has measured the tier images. doMiltonTierAnimation
     * returns at once before then, so an early onPageSelected(2) plays nothing.
     */
    private var allowTierAnimation = false
    /**
     * Threshold x positions in pixels, with entry i for child i of the tier image row;
     * setupTierBarLayoutCorrector fills them.
     */
    var tierImagesXPositions = mutableListOf<Int>()
    private var progressAnimator: ValueAnimator? = null
    /**
     * These hold only the most recently started pop animators, so stopAnimation detaches those
     * two, and earlier 250 ms pops run to their end.
     */
    private var scaleUpAnim: ValueAnimator? = null
    private var scaleDownAnim: ValueAnimator? = null
    /**
     * Indices already popped up, or already used to shrink their predecessor, during the current
     * run. Each image animates once per run, and stopAnimation clears both lists so a replay
     * starts over.
     */
    private val upAnimationStarted = mutableListOf<Int>()
    private val downAnimationStarted = mutableListOf<Int>()
    /**
     * Set by tab clicks between two side pages and cleared by onPageSelected.
     */
    var showUserViewAnimationLocked = false
    val tierImageMaxScaleFloat = 1.12f

    /**
     * Waits 500 ms on a new Timer and moves to the main thread. It then animates an x position
     * from 0 to the centre of the tier image given by venueTierLevelOrdering, or of the last image
     * if the ordering is at least the image count. Every frame sets the bar's percentage, counts
     * the points up and pops in the images whose thresholds were passed.
     */
    private fun doMiltonTierAnimation() {
        if (!allowTierAnimation) return
        if (requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground) == null) return

        val initialDuration = 500L // milliseconds

        // progress the bar with points - first wait a moment
        Timer().schedule(object : TimerTask() {
            override fun run() {
                GlobalScope.launch(Dispatchers.Main) {
                    // calculate the un-animated track position (from ordering)
                    val barPosIndex = Config.venueTierLevelOrdering
                    if (view?.findViewById<LinearLayout>(R.id.llTierImagesBackground) == null) return@launch

                    // With five 200 px images at x 0, 200, 400, 600 and 800, an ordering of 3
                    // targets child 2 at 400 + 100 = 500, and an ordering of 5 or more targets the
                    // last image at 900.
                    val trackLastXPos =
                        if (barPosIndex >= requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground).childCount) {
                            requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                .getChildAt(
                                    requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground).childCount - 1
                                )
                                .let { it.x + (it.width / 2) }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                .getChildAt(barPosIndex - 1)
                                .let {
                                    it.x + (it.width / 2)
                                }
                        }

                    // calculate animation time
                    val animationDuration = barPosIndex * initialDuration

                    // Duration grows by 500 ms per tier, so an ordering of 3 runs for 1,500 ms.
                    // The linear interpolator keeps the bar moving at an even speed.
                    progressAnimator = ObjectAnimator.ofFloat(
                        0f,
                        trackLastXPos
                    ).apply {
                        duration = animationDuration
                        interpolator = LinearInterpolator()
                        addUpdateListener { anim ->
                            val floatValue = anim.animatedValue as Float
                            // 500 px of a 1,000 px row is 50% progress.
                            val animValueToPercent =
                                floatValue / tierImagesContainerWidth!! * 100.0

                            requireView().findViewById<TickSeekBar>(R.id.tierProgressBar)
                                ?.setProgress(animValueToPercent.toFloat())

                            // Update status points counter
                            val formatter = DecimalFormat("#,###,###")
                            // The counter follows the fraction, not the x value, so both reach
                            // their end together: 12,000 points at fraction 0.25 shows 3,000.
                            requireView().findViewById<TextView>(R.id.tvCurrentStatusPoints).text =
                                "· ${VenueConfigPref.statusPointsText.uppercase(Locale.getDefault())} ${
                                    formatter.format(UserPref.totalPoints * anim.animatedFraction)
                                } ·"


                            // pop in each tier image the bar has passed
                            tierImagesXPositions.forEach { imgPosX ->

                                val imgIndex = tierImagesXPositions.indexOf(imgPosX).let {
                                    return@let if (it == -1) 0 else it
                                }

                                // With thresholds 50, 250 and 450 and x at 260, images 0 and 1
                                // qualify. Image 1 pops up and shrinks image 0 back, so only the
                                // latest image passed stays enlarged. Images at or past the
                                // ordering never pop.
                                if (floatValue >= imgPosX) {
                                    if (imgIndex < barPosIndex) {
                                        if (requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground) == null) return@addUpdateListener

                                        // animation duration for popping in icon
                                        val imgAnimDuration = 250 // milliseconds
                                        val imgViewTop =
                                            requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)
                                                .getChildAt(imgIndex)
                                        // Pops up to 1.12 times its size over 250 ms, at full
                                        // alpha.
                                        if (!upAnimationStarted.contains(imgIndex)) {
                                            upAnimationStarted.add(imgIndex)
                                            imgViewTop.alpha = 1.0f
                                            scaleUpAnim = ObjectAnimator.ofFloat(
                                                1.0f,
                                                tierImageMaxScaleFloat
                                            ).apply {
                                                interpolator = AccelerateDecelerateInterpolator()
                                                duration = imgAnimDuration.toLong()
                                                addUpdateListener { upAnim ->
                                                    val scaleFactor =
                                                        upAnim.getAnimatedValue() as Float
                                                    imgViewTop.scaleX = scaleFactor
                                                    imgViewTop.scaleY = scaleFactor
                                                }
                                                start()
                                            }
                                        }

                                        if (imgIndex >= 1) {
                                            val imgViewToScaleDown =
                                                requireView().findViewById<LinearLayout>(
                                                    R.id.llTierImagesBackground
                                                )
                                                    .getChildAt(imgIndex - 1)
                                            // Keyed by the index that causes the shrink, so each
                                            // predecessor is shrunk and dimmed to 0.45 once per
                                            // run.
                                            if (!downAnimationStarted.contains(imgIndex)) {
                                                downAnimationStarted.add(imgIndex)
                                                imgViewToScaleDown.alpha = 0.45f

                                                scaleDownAnim = ObjectAnimator.ofFloat(
                                                    tierImageMaxScaleFloat,
                                                    1.0f
                                                ).apply {
                                                    interpolator =
                                                        AccelerateDecelerateInterpolator()
                                                    duration = imgAnimDuration.toLong()
                                                    addUpdateListener { downAnim ->
                                                        val scaleFactor =
                                                            downAnim.getAnimatedValue() as Float
                                                        imgViewToScaleDown.scaleX = scaleFactor
                                                        imgViewToScaleDown.scaleY = scaleFactor
                                                    }
                                                    start()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Started inside the coroutine, so the animator runs on the main thread as its
                    // view updates require.
                    progressAnimator?.start()
                }
            }
        }, initialDuration)
    }

    /**
     * Detaches the update listeners instead of cancelling, so the animators may keep ticking but
     * no longer change any view. Clearing the started lists lets the next run pop every image
     * again.
     */
    fun stopAnimation() {
        progressAnimator?.removeAllUpdateListeners()
        scaleUpAnim?.removeAllUpdateListeners()
        scaleDownAnim?.removeAllUpdateListeners()
        upAnimationStarted.clear()
        downAnimationStarted.clear()
    }
    
    /**
     * Returns the tier display to its start: an empty bar, a counter reading "0", and every image
     * at scale 1 and alpha 0.45. Each view access is guarded through view?., so it does nothing
     * when called from onDetach after the view is gone.
     */
    fun resetTierAnimation() {
        stopAnimation()

        view?.findViewById<TickSeekBar>(R.id.tierProgressBar)?.setProgress(0.0f)
        // Update status points counter
        if (view?.findViewById<TextView>(R.id.tvCurrentStatusPoints) != null) {
            val formatter = DecimalFormat("#,###,###")
            requireView().findViewById<TextView>(R.id.tvCurrentStatusPoints).text =
                "· ${VenueConfigPref.statusPointsText.uppercase(Locale.getDefault())} ${
                    formatter.format(
                        0
                    )
                } ·"
        }

        if (view?.findViewById<LinearLayout>(R.id.llTierImagesBackground) != null) {
            requireView().findViewById<LinearLayout>(R.id.llTierImagesBackground)?.apply {
                if (this.childCount > 0) {
                    for (i in 0 until this.childCount) {
                        val child = this.getChildAt(i)
                        child.scaleX = 1f
                        child.scaleY = 1f
                        child.alpha = 0.45f
                    }
                }
            }
        }

        view?.findViewById<LinearLayout>(R.id.llTierImagesBackground)?.requestLayout()
    }
}
