package com.solrera.oilcivil.http;

import com.solrera.oilcivil.model.Response;
import com.solrera.oilcivil.model.data.SampleBean;
import com.solrera.oilcivil.model.login.LoginResponse;
import com.solrera.oilcivil.model.login.PhoneLoginBean;
import com.solrera.oilcivil.model.news.CollectionListBean;
import com.solrera.oilcivil.model.news.NewBean;
import com.solrera.oilcivil.model.version.VersionModel;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The server's REST calls, relative to ApiClient.BASE_URL. type is the login route (1 WeChat,
 * 2 QQ, 3 phone); client is the platform, 1 for Android.
 */
public interface ApiService {

    /**
     * openId is the platform openid for types 1 and 2 and the phone number for type 3, where
     * code is the SMS code.
     */
    @FormUrlEncoded
    @POST("consume/android/login")
    Call<LoginResponse> login(@Field("openId") String openId, @Field("password") String password,
                              @Field("code") String code, @Field("type") int type,
                              @Field("client") int client);

    /**
     * For a third-party account that login answered with code -1. openUrl is the head picture's
     * address, as in LoginResponse.
     */
    @FormUrlEncoded
    @POST("consume/android/register")
    Call<LoginResponse> registerThirdParty(@Field("openId") String openId,
                                           @Field("openName") String openName,
                                           @Field("gender") String gender,
                                           @Field("openUrl") String openUrl,
                                           @Field("contactQQ") String contactQQ,
                                           @Field("type") int type, @Field("client") int client);

    /**
     * Like the other calls after login, the token goes in as access_token.
     */
    @GET("consume/android/sampleList")
    Call<SampleBean> getSampleList(@Query("access_token") String token);

    /**
     * Note the order: pageSize before page, the reverse of getNewsList.
     */
    @GET("consume/android/collectionList")
    Call<CollectionListBean> getCollectionList(@Query("access_token") String token,
                                               @Query("pageSize") int pageSize,
                                               @Query("page") int page);

    /**
     * stick 0 asks for the list items of typeId, 1 for its banner items.
     */
    @GET("consume/android/newsList")
    Call<NewBean> getNewsList(@Query("access_token") String token, @Query("page") int page,
                              @Query("pageSize") int pageSize, @Query("typeId") int typeId,
                              @Query("stick") int stick);

    /**
     * The reply's obj is the name the server stored, which may differ from the one sent.
     */
    @FormUrlEncoded
    @POST("consume/android/nickModify")
    Call<PhoneLoginBean> modifyNickname(@Field("access_token") String token, @Field("type") int type,
                                        @Field("openId") String openId,
                                        @Field("nickName") String nickName);

    /**
     * The parts are access_token, content, telephone and one relativeImgs file per image.
     */
    @Multipart
    @POST("consume/android/suggestion")
    Call<Response> submitSuggestion(@PartMap Map<String, RequestBody> params);

    /**
     * firmwareId is sent as text.
     */
    @GET("consume/android/firmwareVersion")
    Call<VersionModel> getFirmwareVersion(@Query("access_token") String token,
                                          @Query("firmwareId") String firmwareId);

    /**
     * client is a String here, unlike the int client of login and registration.
     */
    @GET("consume/android/appVersion")
    Call<VersionModel> getAppVersion(@Query("access_token") String token,
                                     @Query("client") String client);
}
