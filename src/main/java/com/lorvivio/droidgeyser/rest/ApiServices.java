package com.lorvivio.droidgeyser.rest;

import com.google.gson.JsonObject;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Retrofit 1 contract for the heater cloud. Each method POSTs its argument as a Gson-serialized
 * JSON body and returns an RxJava Observable that emits the parsed response once subscribed. Paths
 * are resolved against the endpoint configured in RestClient. The two onCreateAccount overloads
 * are told apart only by their request type. Endpoints typed JsonObject hand back raw JSON for the
 * caller to read.
 */
public interface ApiServices {

    @POST("/registeration")
    rx.Observable<CreateAccountResponse> onCreateAccount(@Body CreateAccountRequest request);

    @POST("/login")
    rx.Observable<LoginResponse> onLogin(@Body LoginRequest request);

    @POST("/logout")
    rx.Observable<LogoutResponse> onLogout(@Body LogoutRequest request);

    @POST("/addNewGeyserUser")
    rx.Observable<JsonObject> addUserToNetwork(@Body AddUserRequest userRequest);

    @POST("/registerationForSocialLogin")
    rx.Observable<CreateSocialAccountResponse> onCreateAccount(@Body CreateSocialAccountRequest request);

    /**
     * Only this call and getStatusGeyser send the session token as a "token" header;
     * AddConfigRequest-based calls carry a token in the body instead.
     */
    @POST("/geyser/packet")
    rx.Observable<JsonObject> packetRequest(@Body SendRequestPacket packet, @Header("token") String token);

    @POST("/geyser/status")
    rx.Observable<GeyserStatusResponse> getStatusGeyser(@Body GetStatusPacket packet, @Header("token") String token);

    /**
     * The response reuses the request type AddConfigRequest, so its token, config and ver fields
     * are filled from the reply.
     */
    @POST("/getGeyserConfig")
    rx.Observable<AddConfigRequest> downloadConfig(@Body JsonObject request);

    @POST("/saveGeyserConfig")
    rx.Observable<JsonObject> uploadConfig(@Body AddConfigRequest request);

    @POST("/deleteGeyserConfig")
    rx.Observable<JsonObject> deleteGeyserConfig(@Body AddConfigRequest request);

    @POST("/getusers")
    rx.Observable<GetUserResponse> getUsers(@Body JsonObject request);

    @POST("/removeUser")
    rx.Observable<JsonObject> removeUser(@Body AddUserRequest removeUserRequest);

    @POST("/geyser/addMacAndToken")
    rx.Observable<PushNotificationResponse> notificatioRequest(@Body PushNotificationRequest request);

    @POST("/geyser/deleteToken")
    rx.Observable<DeleteTokenIdResponse> deleteId(@Body DeleteTokenId request);

    @POST("/fgp")
    rx.Observable<CreateAccountResponse> forgotPassword(@Body CreateAccountRequest request);
}
