/*
 * Retrofit interface describing the server endpoints; each method yields a Call whose relative
 * path is resolved against the base URL of the client that builds it. Form-encoded methods send
 * their @Field values as key-value pairs, while @Body methods send a whole request object through
 * the client's converter.
 */
package pl.evrinia.Evrinia.network;

import okhttp3.ResponseBody;

import pl.evrinia.Evrinia.network.models.AcknowledgeRequest;
import pl.evrinia.Evrinia.network.models.BaseResponse;
import pl.evrinia.Evrinia.network.models.CheckResponse;
import pl.evrinia.Evrinia.network.models.CheckUpdateResponse;
import pl.evrinia.Evrinia.network.models.LoginResponse;
import pl.evrinia.Evrinia.network.models.OnlyCheckUpdateResponse;
import pl.evrinia.Evrinia.network.models.QuestionsResponse;
import pl.evrinia.Evrinia.network.models.RegisterRequest;
import pl.evrinia.Evrinia.network.models.ResetRequest;
import pl.evrinia.Evrinia.network.models.SyncResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST("users/sign")
    Call<LoginResponse> login(@Field("login") String login, @Field("password") String password,
                              @Field("agent") String agent, @Field("service") String service);

    @POST("users/lost-pass")
    Call<BaseResponse> remind(@Body ResetRequest body);

    @POST("users/register")
    Call<BaseResponse> register(@Body RegisterRequest body);

    @POST("subscription/acknowledge_purchase/")
    Call<BaseResponse> acknowledge(@Body AcknowledgeRequest body);

    @GET("users/check")
    Call<CheckResponse> check();

    /**
     * packageId fills the {packageId} path segment and categories goes in the form field "not".
     */
    @FormUrlEncoded
    @POST("db/questions/package/{packageId}")
    Call<QuestionsResponse> getQuestions(@Path("packageId") Long packageId,
                                         @Field("not") String categories);

    @POST("subscription/activate")
    Call<BaseResponse> subscriptionActivate();

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @FormUrlEncoded
    @POST("db/send-report")
    Call<BaseResponse> sendReport(@Field("question_id") Long questionId,
                                  @Field("message") String message);

    /**
     * The sync payload is posted with the same type the server answers with.
     */
    @POST("users/sync")
    Call<SyncResponse> sync(@Body SyncResponse syncResponse);

    /**
     * db_version is the locally stored version. checkUpdate only reports whether an update
     * exists, while getUpdate returns the changes.
     */
    @GET("db/check-update/last/{db_version}/new")
    Call<OnlyCheckUpdateResponse> checkUpdate(@Path("db_version") int version);

    /**
     * Same db_version path rule as checkUpdate; ApiUpdate stores the version returned here for the
     * next check.
     */
    @GET("db/get-update/last/{db_version}/new")
    Call<CheckUpdateResponse> getUpdate(@Path("db_version") int version);

    /**
     * The push token is posted as the form field registration_id.
     */
    @FormUrlEncoded
    @POST("users/register-device")
    Call<BaseResponse> registerPushNotification(@Field("registration_id") String registrationId);

    @GET("user/clear")
    Call<BaseResponse> clear();

}
