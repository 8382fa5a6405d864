/*
 * Feeds a RecyclerView with a header row followed by one card per game. Each card counts down to
 * the moment the game becomes playable; once it is playable, a tap fetches a game token and opens
 * the game screen. update() rebuilds the list with a blank placeholder Game at index 0, and
 * getItemViewType relies on that slot to pick the header layout, so every position lookup assumes
 * the placeholder is present. Countdowns start when a card is attached to the window and stop when
 * it is detached. Request outcomes other than a launched game are reported by posting an event on
 * the default EventBus.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import com.agrawalsuneet.loaderspack.loaders.MultipleRippleLoader
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.GameActivity
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.extensions.Fonts
import com.taldeno.venues.extensions.setFont
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.response.GetGameResponse
import com.taldeno.venues.storage.Game
import com.taldeno.venues.utilities.RoundedTransformation
import com.taldeno.venues.utilities.dpToPixels
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import kotlinx.android.synthetic.main.item_game.view.*
import kotlinx.android.synthetic.main.item_game_header.view.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference

/**
 * The activity is held weakly and read through get() at each use, so a cleared reference turns the
 * service call into a no-op through the ?. chain.
 */
class GamesAdapter(var activityWeakRef: WeakReference<BaseActivity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val VIEW_TYPE_GAME = 1
    private var VIEW_TYPE_HEADER = 0

    /**
     * After update(), index 0 holds a placeholder Game for the header, so the query's game i sits
     * at adapter position i + 1.
     */
    var gameList: MutableList<Game> = arrayListOf()

    /**
     * Replaces the whole list and redraws every row with notifyDataSetChanged, which also rebinds
     * the header so its playable count is recomputed. Example: 3 stored games give 4 items.
     */
    fun update(games: RealmResults<Game>) {
        this.gameList.clear()
        this.gameList.add(Game()) // header
        this.gameList.addAll(games)
        println("ZZ games adpter update size: ${this.gameList.size}")
        this.notifyDataSetChanged()
    }

    /**
     * Fonts are set here, once per inflated view, so they are not reapplied each time a recycled
     * holder is rebound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game_header, parent, false)
            view.gameHeader.setFont(Fonts.LATO_REGULAR)
            return GameHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
            view.tvName.setFont(Fonts.ARIMO_BOLD)
            view.tvPrize.setFont(Fonts.OPEN_SANS_REGULAR)
            view.tvTouchPlay.setFont(Fonts.NUNITO_BOLD)
            return GameViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            (holder as GameHeaderViewHolder).bindView()
        } else {
            (holder as GameViewHolder).bindView(gameList[position], position)
        }
    }

    /**
     * Restarts the countdown whenever a card comes on screen, using the time remaining now rather
     * than at bind time, so a card scrolled back into view shows the current value. The as? cast
     * makes this do nothing for the header holder.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val position = holder.adapterPosition
        if (gameList[position].epochTimePlayableAt == null) return
        (holder as? GameViewHolder)?.refreshTimer(gameList[position].epochTimePlayableAt!! - System.currentTimeMillis())
    }

    /**
     * Stops the countdown of a card leaving the screen; onViewAttachedToWindow starts it again
     * with a fresh remaining time.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? GameViewHolder)?.stopTimer()
    }

    /**
     * Grows the view from 60% to full size around its own centre over 600 ms, accelerating as it
     * goes.
     */
    private fun setScaleAnimation(view: View) {
        val anim = ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        anim.interpolator = AccelerateInterpolator()
        anim.duration = 600
        view.startAnimation(anim)
    }

    override fun getItemCount(): Int {
        return gameList.size
    }

    /**
     * Counts the games whose playable time has been reached at the moment of the call. Example:
     * now 5,000 ms with games at 3,000, 5,000 and 9,000 ms gives 2.
     */
    fun getPlayableGameCount(): Int {
        val currentDate = System.currentTimeMillis()
        // Skips index 0, the blank header Game; a game without epochTimePlayableAt is not playable.
        return gameList.filterIndexed { index, _ -> getItemViewType(index) == VIEW_TYPE_GAME }.filter { currentDate >= (it.epochTimePlayableAt ?: Long.MAX_VALUE) }.size
    }

    /**
     * Only position 0 is the header and every other position is a game, matching the placeholder
     * that update() puts first.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return VIEW_TYPE_HEADER
        return VIEW_TYPE_GAME
    }

    /**
     * Shows a centred, cancelable dialog for a tapped game that cannot be played yet; inside the
     * dialog only the btnClose view dismisses it.
     */
    fun showNotPlayableDialog(view: View) {
        DialogPlus.newDialog(view.context)
            .setContentHolder(ViewHolder(R.layout.dialog_notplayable))
            .setCancelable(true)
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)  // or any custom width ie: 300
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)  // or any custom height ie: 300
            .setOnClickListener { dialog, view ->
                when (view.id) {
                    R.id.btnClose -> dialog.dismiss()
                    else -> {
                    }
                }
            }
            .setExpanded(false)
            .create()
            .show()
    }

    private fun getHeaderPosition(): Int {
        return 0
    }

    /**
     * isPlayable is computed at bind and again on every click, so a card whose time arrives while
     * it is on screen can be launched without a rebind.
     */
    inner class GameViewHolder(private val view: View) : RecyclerView.ViewHolder(view){
        var isPlayable = false
        fun bindView(game: Game, position: Int) {
            val currentTimeInMills = System.currentTimeMillis()
            val gameId = game.gameId!!
            isPlayable = if (game.epochTimePlayableAt == null) false else System.currentTimeMillis() >= game.epochTimePlayableAt!!
            view.isClickable = true
            // On a playable card, the tap shows the cover overlay and loader, then disables clicks
            // until the request finishes so the request cannot be sent twice. On any other card it
            // shows the not-playable dialog.
            view.setOnClickListener {
                isPlayable = if (game.epochTimePlayableAt == null) false else System.currentTimeMillis() >= game.epochTimePlayableAt!!
                if (isPlayable) {
                    it.findViewById<View>(R.id.gameCoverBg).alpha = 1f
                    it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 1f
                    view.isClickable = false
                    activityWeakRef.get()?.peService?.getGame(userId = UserPref.userId, gameId = gameId.toString())
                        ?.enqueue(object : Callback<GetGameResponse> {
                            override fun onResponse(call: Call<GetGameResponse>, response: Response<GetGameResponse>) {
                                if (response.isSuccessful) {
                                    // Retrofit counts a 204 as successful, but the reply carries
                                    // no body, so it is reported as a failed request instead of
                                    // launching a game.
                                    if (response.raw().code == 204) {
                                        EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
                                    } else {
                                        // A missing body, game code or activity throws inside this
                                        // block and is reported the same way as a failed request.
                                        try {
                                            val intent = Intent(activityWeakRef.get(), GameActivity::class.java)
                                            intent.putExtra("gameId", gameId)
                                            intent.putExtra("gameToken", response.body()!!.gameToken)
                                            intent.putExtra("gameCode", response.body()!!.gameCode!!)
                                            activityWeakRef.get()!!.startActivity(intent)
                                        } catch (ex: Exception) {
                                            EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
                                        }
                                    }
                                }
                                // Runs after every response, successful or not, to hide the
                                // overlay and make the card clickable again; a non-successful
                                // status posts no event.
                                it.findViewById<View>(R.id.gameCoverBg).alpha = 0f
                                it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 0f
                                view.isClickable = true
                            }

                            // Transport failures hide the overlay, report the failure and
                            // re-enable the card, just as a finished response does.
                            override fun onFailure(call: Call<GetGameResponse>, t: Throwable) {
                                it.findViewById<View>(R.id.gameCoverBg).alpha = 0f
                                it.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 0f
                                EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
                                view.isClickable = true
                            }
                        })
                } else {
                    showNotPlayableDialog(view)
                }
            }

            // A game with no epochTimePlayableAt gets a zeroed countdown, as the click handler
            // treats it as not playable. Example: playable at 10,000 ms and now 4,000 ms gives a
            // countdown of 6,000 ms.
            val timeLeft = (game.epochTimePlayableAt ?: currentTimeInMills) - currentTimeInMills
            refreshTimer(timeLeft)
            // Loads the thumbnail at no more than the stored device width. A height of 0 keeps the
            // aspect ratio, and smaller images are not enlarged. Corners are rounded by 12 dp.
            Picasso.get()
                .load(game.thumbnailUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .transform(RoundedTransformation(12.dpToPixels()))
                .into(view.findViewById<ImageView>(R.id.ivGame))

            view.findViewById<TextView>(R.id.tvName).text = game.name
            view.findViewById<TextView>(R.id.tvPrize).text = game.prizeText
            // The playableContainer overlay is hidden for playable games and shown otherwise. The
            // countdown end listener below hides it when the timer runs out while the card is
            // shown, though isPlayable is only updated on the next click or bind.
            if (isPlayable) view.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            else {
                view.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.VISIBLE
            }
            view.findViewById<CountdownView>(R.id.cdvPlayAgain).setOnCountdownEndListener {
                view.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            }
            // Without a colour, the card gets the layout's black, not a recycled row's colour.
            if (game.gameHexColor != null) view.findViewById<CardView>(R.id.cvGame).setCardBackgroundColor(game.gameHexColor!!.toColorOrDefault(Color.BLACK))
            else view.findViewById<CardView>(R.id.cvGame).setCardBackgroundColor(Color.BLACK)
        }

        /**
         * A positive remaining time starts the countdown from that many milliseconds; zero or a
         * negative value stops it and shows all zeros.
         */
        fun refreshTimer(leftTime: Long) {
            if (leftTime > 0) view.findViewById<CountdownView>(R.id.cdvPlayAgain).start(leftTime)
            else {
                view.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
                view.findViewById<CountdownView>(R.id.cdvPlayAgain).allShowZero()
            }
        }

        fun stopTimer() {
            view.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
        }
    }

    inner class GameHeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The count is taken at bind time and does not follow the clock; it changes only when the
         * header is rebound, for example after update(). Example: two playable games give "2 GAMES
         * TO PLAY".
         */
        fun bindView() {
            when {
                getPlayableGameCount() == 0 -> view.findViewById<TextView>(R.id.gameHeader).text = "PLAY AGAIN SOON"
                getPlayableGameCount() == 1 -> view.findViewById<TextView>(R.id.gameHeader).text = "1 GAME TO PLAY"
                else -> view.findViewById<TextView>(R.id.gameHeader).text = "${getPlayableGameCount()} GAMES TO PLAY"
            }
        }
    }

}
