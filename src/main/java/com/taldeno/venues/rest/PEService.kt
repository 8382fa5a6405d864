/*
 * Declares the backend HTTP API as a Retrofit interface. Each method becomes a request whose
 * relative path is resolved against the base URL of the Retrofit instance that creates it. @Path
 * arguments fill the braces, and @Body objects are serialized by that instance's converter. Calls
 * come back unexecuted, so the caller chooses execute or enqueue. No headers are declared here,
 * and most user routes carry the user id in the path.
 */
package com.taldeno.venues.rest

import com.taldeno.venues.rest.request.CompleteGameRequestBody
import com.taldeno.venues.rest.request.CompleteSignUpRequestBody
import com.taldeno.venues.rest.request.LatLongBody
import com.taldeno.venues.rest.request.LoginBody
import com.taldeno.venues.rest.request.RegisterAppStateBody
import com.taldeno.venues.rest.request.RegisterDeviceBody
import com.taldeno.venues.rest.request.SendSmsUserRequestBody
import com.taldeno.venues.rest.request.VerifyPhoneNumberRequestBody
import com.taldeno.venues.rest.request.VerifySmsSignUpRequestBody
import com.taldeno.venues.rest.response.CompleteSmsSignUpResponse
import com.taldeno.venues.rest.response.GetAppAboutItemsResponse
import com.taldeno.venues.rest.response.GetGameResponse
import com.taldeno.venues.rest.response.GetGamesResponse
import com.taldeno.venues.rest.response.GetMyClubResponse
import com.taldeno.venues.rest.response.GetOffersResponse
import com.taldeno.venues.rest.response.GetPromotionsResponse
import com.taldeno.venues.rest.response.GetUserResponse
import com.taldeno.venues.rest.response.LoginResponse
import com.taldeno.venues.rest.response.NotificationResponse
import com.taldeno.venues.rest.response.RedeemPromotionResponse
import com.taldeno.venues.rest.response.SearchGeofencesResponse
import com.taldeno.venues.rest.response.SendSmsUserResponseBody
import com.taldeno.venues.rest.response.VenueConfigResponse
import com.taldeno.venues.rest.response.VenueThemeResponse
import com.taldeno.venues.rest.response.VerifyPhoneNumberResponseBody
import com.taldeno.venues.rest.response.VerifySmsSignUpResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PEService {

    /**
     * smsSignpUp and signupVerifySms take the same request type and return the same response type,
     * but they post to different paths.
     */
    @POST("v1/user/verify-sms-signup")
    fun smsSignpUp(
        @Body bodyVerify: VerifySmsSignUpRequestBody
    ): Call<VerifySmsSignUpResponseBody>

    /**
     * The signup methods post under v1/user/signup or a user's signup path. The interface itself
     * imposes no order between them.
     */
    @POST("v1/user/signup/user-start")
    fun signupSendSms(
        @Body bodySendSms: SendSmsUserRequestBody
    ): Call<SendSmsUserResponseBody>

    @POST("v1/user/signup/verify-sms")
    fun signupVerifySms(
        @Body bodySendSms: VerifySmsSignUpRequestBody
    ): Call<VerifySmsSignUpResponseBody>

    @POST("v1/user/signup/verify-number")
    fun signupVerifyMobileNumber(
        @Body bodyVerify: VerifyPhoneNumberRequestBody
    ): Call<VerifyPhoneNumberResponseBody>

    /**
     * signupComplete and completeSignUp take the same arguments and return the same type and
     * differ only in path, so picking one picks the server route.
     */
    @POST("v1/user/{userId}/signup/mobile-complete")
    fun signupComplete(
        @Path("userId") userId: String,
        @Body body: CompleteSignUpRequestBody
    ): Call<CompleteSmsSignUpResponse>

    @POST("v1/user/{userId}/finish-sms-signup")
    fun completeSignUp(
        @Path("userId") userId: String,
        @Body body: CompleteSignUpRequestBody
    ): Call<CompleteSmsSignUpResponse>

    /**
     * The user id is part of the login path, so the caller must have it before logging in.
     */
    @POST("v1/auth/{userId}/login")
    fun userLogin(
        @Path("userId") userId: String,
        @Body body: LoginBody
    ): Call<LoginResponse>

    /**
     * Call<Unit> here and on the other Unit routes gives the caller a status only, with no typed
     * payload to read.
     */
    @POST("v1/user/{userId}/register-notifications")
    fun registerNotificationToken(
        @Path("userId") userId: String,
        @Body body: RegisterDeviceBody
    ): Call<Unit>

    @POST("v1/user/{userId}/register-app-state")
    fun registerAppState(
        @Path("userId") userId: String,
        @Body body: RegisterAppStateBody
    ): Call<Unit>

    /**
     * searchGeofences posts coordinates, while getGeofences takes no arguments, and both decode
     * into SearchGeofencesResponse.
     */
    @POST("v1/geo/search-geofences")
    fun searchGeofences(
        @Body latLongBody: LatLongBody
    ): Call<SearchGeofencesResponse>

    @GET("v1/geo/get-geofences")
    fun getGeofences(): Call<SearchGeofencesResponse>

    @POST("v1/geo/user/{userId}/my-location")
    fun registerMyLocation(
        @Path("userId") userId: String,
        @Body latLongBody: LatLongBody
    ): Call<Unit>

    /**
     * This path has a -v2 suffix but stays under the v1 prefix.
     */
    @GET("v1/user/{userId}/flash-messages-v2")
    fun getFlashMessageHistory(
        @Path("userId") userId: String
    ): Call<NotificationResponse>

    /**
     * flashMessageId is a Long turned into path text, so 42 gives
     * v1/user/{userId}/flash-message-dismissed/42.
     */
    @POST("v1/user/{userId}/flash-message-dismissed/{flashMessageId}")
    fun setFlashMessageDismissed(
        @Path("userId") userId: String,
        @Path("flashMessageId") flashMessageId: Long
    ): Call<Unit>

    /**
     * This route has the same shape as the dismissed route, and only the last path word differs.
     */
    @POST("v1/user/{userId}/flash-message-seen/{flashMessageId}")
    fun setFlashMessageSeen(
        @Path("userId") userId: String,
        @Path("flashMessageId") flashMessageId: Long
    ): Call<Unit>

    @GET("v1/user/{userId}/venue-config")
    fun getVenueConfig(
        @Path("userId") userId: String
    ): Call<VenueConfigResponse>

    @GET("v1/user/{userId}/user-profile")
    fun getUserProfile(
        @Path("userId") userId: String
    ): Call<GetUserResponse>

    /**
     * getUserVenueTheme looks up the theme by user, while getVenueTheme uses a public route keyed
     * by an Int venue id; both return VenueThemeResponse.
     */
    @GET("v1/user/{userId}/venue-theme")
    fun getUserVenueTheme(
        @Path("userId") userId: String
    ): Call<VenueThemeResponse>

    @GET("v1/public/venue/{venueId}/theme")
    fun getVenueTheme(
        @Path("venueId") venueId: Int
    ): Call<VenueThemeResponse>

    @GET("v1/user/{userId}/promotions")
    fun getPromotions(
        @Path("userId") userId: String
    ): Call<GetPromotionsResponse>

    /**
     * Unlike redeemPlayerOffer, this redemption returns a typed RedeemPromotionResponse instead of
     * Unit.
     */
    @POST("v1/user/{userId}/promotions/{promotionId}/redeem")
    fun redeemPlayerPromotion(
        @Path("userId") userId: String,
        @Path("promotionId") promotionId: Long
    ):
            Call<RedeemPromotionResponse>

    @GET("v1/user/{userId}/app-about-items")
    fun getAppAboutItems(
        @Path("userId") userId: String
    ): Call<GetAppAboutItemsResponse>

    /**
     * Games and offers use the v2 prefix, while most other routes are v1.
     */
    @GET("v2/user/{userId}/games")
    fun getGames(
        @Path("userId") userId: String
    ): Call<GetGamesResponse>

    /**
     * gameId is a String here but a Long in completeGame, so callers moving between the two must
     * convert it.
     */
    @GET("v2/user/{userId}/games/{gameId}")
    fun getGame(
            @Path("userId") userId: String,
            @Path("gameId") gameId: String
    ): Call<GetGameResponse>

    /**
     * The user's club is read from the attractors path.
     */
    @GET("v1/user/{userId}/attractors")
    fun getMyClub(
            @Path("userId") userId: String
    ): Call<GetMyClubResponse>

    @GET("v2/user/{userId}/offers")
    fun getOffers(
            @Path("userId") userId: String
    ): Call<GetOffersResponse>

    /**
     * With Call<Unit>, a successful redemption can be judged only from the status code.
     */
    @POST("v2/user/{userId}/offers/{playerOfferId}/redeem")
    fun redeemPlayerOffer(
            @Path("userId") userId: String,
            @Path("playerOfferId") playerOfferId: Long
    ): Call<Unit>

    /**
     * Two path parameters are filled first, then CompleteGameRequestBody is serialized as the
     * body.
     */
    @POST("v2/user/{userId}/games/{gameId}/complete")
    fun completeGame(
            @Path("userId") userId: String,
            @Path("gameId") gameId: Long,
            @Body completeGameRequestBody: CompleteGameRequestBody
    ): Call<Unit>
}
