/*
 * Process-wide entry point that turns app-level requests into calls on the Retrofit ApiService
 * held by an ApiClient. init must run once, with a Context, before get is used. Later init calls
 * return the first instance and ignore their Context. Some methods enqueue at once and report
 * through a BaseCallback. The get...Call methods instead hand back an unstarted Call, so the
 * caller decides when to enqueue it and can keep it, as ApiUpdate does.
 */
package pl.evrinia.Evrinia.network;

import android.content.Context;
import android.util.Log;

import okhttp3.ResponseBody;

import pl.evrinia.Evrinia.BuildConfig;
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

public class ApiConnection {

    private static ApiConnection INSTANCE;

    /**
     * Double-checked creation: the unlocked null test skips the lock once an instance exists, and
     * the second test under the lock stops two threads that both saw null from building two
     * instances.
     */
    public static ApiConnection init(Context context) {
        if (INSTANCE == null) {
            synchronized (ApiConnection.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiConnection(context);
                }
            }
        }
        return INSTANCE;
    }

    protected ApiClient<ApiService> mClient;
    protected Context mContext;

    private ApiConnection(Context context) {
        mContext = context;
        this.mClient = new ApiClient<ApiService>(ApiService.class);
    }

    /**
     * Returns null until init has run, so every caller depends on init being called first.
     */
    public static ApiConnection get() {
        return INSTANCE;
    }

    /**
     * Login goes as a form post with the agent fixed to "android" and the service taken from the
     * build configuration.
     */
    public void login(String login, String password, BaseCallback<LoginResponse> callback) {
        mClient.getService()
                .login(login, password, "android", BuildConfig.API_SERVICE)
                .enqueue(callback);
    }

    public void remind(String login, BaseCallback<BaseResponse> callback) {
        mClient.getService()
                .remind(new ResetRequest(login))
                .enqueue(callback);
    }

    /**
     * The same password fills both password arguments of RegisterRequest, and the last argument is
     * always true.
     */
    public void register(String login, String email, String password, BaseCallback<BaseResponse> callback) {
        mClient.getService()
                .register(new RegisterRequest(login, email, password, password, true))
                .enqueue(callback);
    }

    public void acknowledge(String token, int productId, BaseCallback<BaseResponse> callback) {
        mClient.getService()
                .acknowledge(new AcknowledgeRequest(token, productId))
                .enqueue(callback);
    }

    public void check(BaseCallback<CheckResponse> callback) {
        mClient.getService()
                .check()
                .enqueue(callback);
    }

    /**
     * categories is sent unchanged in the form field named "not", alongside packageId in the path.
     */
    public Call<QuestionsResponse> getQuestionsCall(Long packageId, String categories) {
        return mClient.getService()
                .getQuestions(packageId, categories);
    }

    public Call<BaseResponse> activateSubscriptionCall() {
        return mClient.getService()
                .subscriptionActivate();
    }

    public Call<ResponseBody> getFileDownloadCall(String fileUrl) {
        return mClient.getService()
                .downloadFile(fileUrl);
    }

    public Call<BaseResponse> getSendReportCall(Long questionId, String message) {
        return mClient.getService()
                .sendReport(questionId, message);
    }

    public Call<SyncResponse> getSyncCall(SyncResponse syncResponse) {
        return mClient.getService()
                .sync(syncResponse);
    }

    public Call<OnlyCheckUpdateResponse> getCheckUpdateCall(int version){
        return mClient.getService()
                .checkUpdate(version);
    }
    public Call<CheckUpdateResponse> getUpdateCall(int version){
        return mClient.getService()
                .getUpdate(version);
    }

    /**
     * Fire-and-forget: the result is ignored and a failure is only logged under the tag REGISTER,
     * so the caller gets no signal either way.
     */
    public void registerGCM(String token){
        mClient.getService()
                .registerPushNotification(token)
                .enqueue(new BaseCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse result) {
                    }

                    @Override
                    protected void onFailure(String message, boolean canceled) {
                        Log.i("REGISTER", "FAIL");
                    }
                });
    }

    public Call<BaseResponse> getClear(){
        return mClient.getService()
                .clear();
    }

}
