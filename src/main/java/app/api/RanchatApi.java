/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation at runtime. Each
 * method is a Kotlin suspend function as seen from Java: the trailing Continuation receives the
 * result, and the Object return is either that result or Kotlin's suspension marker, so callers
 * invoke them from coroutines. Every method except sendInstallReferer resumes with a Response, so
 * callers check the status and error body instead of catching exceptions. Form methods send @Field
 * pairs url-encoded, multipart methods mix named parts with prebuilt file parts, and @Body objects
 * are serialized by the configured converter. Paths start with a slash, so they replace any path
 * on the base URL.
 */
package app.api;

import retrofit2.Response;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import kr.pelvara.common.LottieServerProperty;
import kr.pelvara.common.PointProperty;
import kr.pelvara.common.auth.AuthIdTokenRequest;
import kr.pelvara.common.auth.AuthTypeProperty;
import kr.pelvara.common.avatar.AvatarDto;
import kr.pelvara.common.chatting.http.ChatForm;
import kr.pelvara.common.chatting.http.ConnectForm;
import kr.pelvara.common.chatting.http.DisconnectForm;
import kr.pelvara.common.chatting.http.FaceTalkForm;
import kr.pelvara.common.chatting.http.VoiceTalkForm;
import kr.pelvara.common.country.CountryDto;
import kr.pelvara.common.friend.MessageForm;
import kr.pelvara.common.friend.OtherUserDto;
import kr.pelvara.common.friend.SearchProperty;
import kr.pelvara.common.matching.MatchingHistoryDto;
import kr.pelvara.common.message.MessageBulkForm;
import kr.pelvara.common.message.MessageDto;
import kr.pelvara.common.payment.PurchaseRequest;
import kr.pelvara.common.payment.SkuItemDto;
import kr.pelvara.common.payment.SubscribeDto;
import kr.pelvara.common.ranchatuser.RanchatUserDto;
import kr.pelvara.common.room.RoomCountDto;
import kr.pelvara.common.room.RoomDto;
import kr.pelvara.common.setting.FaqDto;
import kr.pelvara.common.setting.premium.SubscribeBenefitDto;
import kr.pelvara.common.twilio.TwilioAccessTokenDto;
import kr.pelvara.common.twilio.TwilioRoomDto;
import kr.pelvara.common.twilio.TwilioRoomType;

public interface RanchatApi {

    /**
     * Resumes with Unit rather than a Response, so a non-2xx reply is thrown at the call site as
     * an HttpException instead of being returned as a status to inspect.
     */
    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/install_referer")
    Object sendInstallReferer(@Field("install_referer") String installReferer, Continuation<? super Unit> continuation);

    @GET("/api/v1/properties/lottie")
    Object getLottieProperty(Continuation<? super Response<LottieServerProperty>> continuation);

    /**
     * The request object is serialized by the converter, and Response<Unit> discards any reply
     * body, so success is judged from the status alone.
     */
    @POST("/api/v1/ranchatusers/auth/token")
    Object authenticateIdToken(@Body AuthIdTokenRequest authIdTokenRequest, Continuation<? super Response<Unit>> continuation);

    /**
     * A null messageId drops the query parameter entirely; the reply is a list of messages rather
     * than an empty acknowledgement.
     */
    @DELETE("/api/v1/messages")
    Object deleteMessage(@Query("messageId") Long messageId, Continuation<? super Response<List<MessageDto>>> continuation);

    @Multipart
    @POST("/api/v2/video-message/send")
    Object sendVideoMessage(@Part("otherUserId") long otherUserId, @Part("fcmOtherToken") RequestBody fcmOtherToken, @Part MultipartBody.Part video, @Part MultipartBody.Part thumbnail, @Part("thumbWidth") int thumbWidth, @Part("thumbHeight") int thumbHeight, @Part("otherClientType") RequestBody otherClientType, @Part("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    @POST("/api/v1/voicetalk-message/send")
    Object sendVoiceTalkMessage(@Body VoiceTalkForm voiceTalkForm, Continuation<? super Response<Unit>> continuation);

    @POST("/api/v2/disconnect")
    Object disconnect(@Body DisconnectForm disconnectForm, Continuation<? super Response<Unit>> continuation);

    /**
     * otherUserId is percent-encoded into the path while amount goes as a form field; for example
     * 42 and 100 give POST …/42/transfer/point with body amount=100.
     */
    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/{otherUserId}/transfer/point")
    Object transferPoint(@Path("otherUserId") long otherUserId, @Field("amount") int amount, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v1/properties/point")
    Object getPointProperty(Continuation<? super Response<PointProperty>> continuation);

    @GET("/api/v2/rooms")
    Object getRooms(Continuation<? super Response<List<RoomDto>>> continuation);

    @GET("/api/v2/enable-languages")
    Object getEnableLanguages(Continuation<? super Response<List<String>>> continuation);

    @FormUrlEncoded
    @POST("/api/v1/feedbacks")
    Object sendFeedback(@Field("feedback") String feedback, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/approve_auth_sms")
    Object approveAuthSms(@Field("phone") String phone, @Field("code") String code, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v1/payments/subscribe/benefit")
    Object getSubscribeBenefit(Continuation<? super Response<SubscribeBenefitDto>> continuation);

    /**
     * Boolean fields pass through string conversion, so the body reads use=true or use=false;
     * updateUseAlarm and updateUseSearch follow the same pattern.
     */
    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-allow-room-accept")
    Object updateAllowRoomAccept(@Field("use") boolean use, Continuation<? super Response<Unit>> continuation);

    /**
     * Null form values are omitted, so a null otherUserId or reasonDetail sends the request
     * without that key rather than with an empty value.
     */
    @FormUrlEncoded
    @POST("/api/v3/report")
    Object reportUser(@Field("otherUserId") Long otherUserId, @Field("reasonType") String reasonType, @Field("reasonDetail") String reasonDetail, Continuation<? super Response<Unit>> continuation);

    @DELETE("/api/v1/ranchatusers")
    Object deleteRanchatUser(Continuation<? super Response<Unit>> continuation);

    @GET("/api/v2/country/me")
    Object getMyCountry(Continuation<? super Response<CountryDto>> continuation);

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/nickname")
    Object updateNickname(@Field("nickname") String nickname, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-alarm")
    Object updateUseAlarm(@Field("use") boolean use, Continuation<? super Response<Unit>> continuation);

    @DELETE("/api/v1/ranchatusers/blocked")
    Object deleteBlockedUser(@Query("userId") Long userId, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-search")
    Object updateUseSearch(@Field("use") boolean use, Continuation<? super Response<Unit>> continuation);

    /**
     * Same layout as the other media senders but without dimension parts: audio is the only file
     * part.
     */
    @Multipart
    @POST("/api/v3/audio-message/send")
    Object sendAudioMessage(@Part("otherUserId") long otherUserId, @Part("fcmOtherToken") RequestBody fcmOtherToken, @Part MultipartBody.Part audio, @Part("otherClientType") RequestBody otherClientType, @Part("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    @POST("/api/v1/facetalk-message/send")
    Object sendFaceTalkMessage(@Body FaceTalkForm faceTalkForm, Continuation<? super Response<Unit>> continuation);

    @DELETE("/api/v1/rooms")
    Object deleteRoom(@Query("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v1/payments/subscribe")
    Object getSubscribe(Continuation<? super Response<SubscribeDto>> continuation);

    @GET("/api/v1/report")
    Object getReportTargets(Continuation<? super Response<List<OtherUserDto>>> continuation);

    @GET("/api/v1/ranchatusers")
    Object getRanchatUser(Continuation<? super Response<RanchatUserDto>> continuation);

    /**
     * The purchase request is serialized as the body and any reply body is dropped, so a charge's
     * outcome is read only from the Response status.
     */
    @POST("/api/v2/payments/charge")
    Object chargePurchase(@Body PurchaseRequest purchaseRequest, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/fcm-token")
    Object updateFcmToken(@Field("fcmToken") String fcmToken, Continuation<? super Response<Unit>> continuation);

    /**
     * The enum goes through Retrofit's string conversion, which by default uses its toString; the
     * reply body carries the created room.
     */
    @FormUrlEncoded
    @POST("/api/v1/twilio/rooms")
    Object createTwilioRoom(@Field("type") TwilioRoomType twilioRoomType, Continuation<? super Response<TwilioRoomDto>> continuation);

    /**
     * Replies with a bare Integer body read through the converter; on a non-2xx status
     * Response.body() is null, so callers must check it before unboxing.
     */
    @FormUrlEncoded
    @POST("/api/v1/rooms")
    Object createRoom(@Field("otherUserId") Long otherUserId, Continuation<? super Response<Integer>> continuation);

    @GET("/api/v1/matching/histories")
    Object getMatchingHistories(Continuation<? super Response<List<MatchingHistoryDto>>> continuation);

    @Multipart
    @POST("/api/v3/image-message/send")
    Object sendImageMessage(@Part("otherUserId") long otherUserId, @Part("fcmOtherToken") RequestBody fcmOtherToken, @Part MultipartBody.Part image, @Part("width") int width, @Part("height") int height, @Part("otherClientType") RequestBody otherClientType, @Part("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v1/faqs")
    Object getFaqs(Continuation<? super Response<List<FaqDto>>> continuation);

    /**
     * The map is serialized as the body by the converter, so its keys and values are chosen
     * entirely by the caller.
     */
    @POST("/api/v1/error")
    Object reportError(@Body Map<String, String> map, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/block")
    Object blockUser(@Field("otherUserId") Long otherUserId, Continuation<? super Response<Unit>> continuation);

    /**
     * The query value is URL-encoded; a null query omits the parameter.
     */
    @GET("/api/v1/ranchatusers/others")
    Object searchOtherUsers(@Query("query") String query, Continuation<? super Response<List<OtherUserDto>>> continuation);

    @GET("/api/v1/messages")
    Object getMessages(Continuation<? super Response<List<MessageDto>>> continuation);

    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/request_auth_sms")
    Object requestAuthSms(@Field("phone") String phone, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v2/rooms/count")
    Object getRoomCount(Continuation<? super Response<RoomCountDto>> continuation);

    @GET("/api/v2/payments/skunames")
    Object getSkuNames(Continuation<? super Response<List<SkuItemDto>>> continuation);

    /**
     * PUT with no body parameter: Retrofit sends an empty request body, and the avatar id travels
     * only in the path.
     */
    @PUT("/api/v1/avatars/{avatarId}")
    Object updateAvatar(@Path("avatarId") long avatarId, Continuation<? super Response<Unit>> continuation);

    @FormUrlEncoded
    @PUT("/api/v1/rooms/allow")
    Object allowRoom(@Field("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    /**
     * Unlike deleteRoom, the id is a primitive long, so the query parameter is always present.
     */
    @DELETE("/api/v1/report")
    Object cancelReport(@Query("reportedUserId") long reportedUserId, Continuation<? super Response<Unit>> continuation);

    @POST("/api/v3/text-message/send")
    Object sendTextMessage(@Body ChatForm chatForm, Continuation<? super Response<Unit>> continuation);

    /**
     * Adds a timeout part to the same parts that sendImageMessage sends.
     */
    @Multipart
    @POST("/api/v2/image-timeout-message/send")
    Object sendImageTimeoutMessage(@Part("otherUserId") long otherUserId, @Part("fcmOtherToken") RequestBody fcmOtherToken, @Part MultipartBody.Part image, @Part("timeout") long timeout, @Part("width") int width, @Part("height") int height, @Part("otherClientType") RequestBody otherClientType, @Part("roomId") Long roomId, Continuation<? super Response<Unit>> continuation);

    @POST("/api/v2/messages")
    Object sendMessage(@Body MessageForm messageForm, Continuation<? super Response<Unit>> continuation);

    @GET("/api/v1/properties/search")
    Object getSearchProperty(Continuation<? super Response<SearchProperty>> continuation);

    @GET("/api/v1/avatars")
    Object getAvatars(Continuation<? super Response<List<AvatarDto>>> continuation);

    /**
     * Unlike sendMessage, this replies with a list of strings rather than an empty body.
     */
    @POST("/api/v1/bulk-messages")
    Object sendBulkMessages(@Body MessageBulkForm messageBulkForm, Continuation<? super Response<List<String>>> continuation);

    @GET("/api/v1/properties/auth_type")
    Object getAuthTypeProperty(Continuation<? super Response<AuthTypeProperty>> continuation);

    @GET("/api/v1/ranchatusers/blocked")
    Object getBlockedUsers(Continuation<? super Response<List<OtherUserDto>>> continuation);

    /**
     * roomName is percent-encoded into one path segment, so slashes or spaces in it cannot split
     * the URL.
     */
    @GET("/api/v1/twilio/token/{roomName}")
    Object getTwilioAccessToken(@Path("roomName") String roomName, Continuation<? super Response<TwilioAccessTokenDto>> continuation);

    @POST("/api/v3/connect")
    Object connect(@Body ConnectForm connectForm, Continuation<? super Response<Unit>> continuation);
}
