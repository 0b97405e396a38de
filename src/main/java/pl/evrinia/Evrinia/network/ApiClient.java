package pl.evrinia.Evrinia.network;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.User;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit service over OkHttp and Gson. The base URL is the api_url setting; the stored user's
 * token goes with every request, so the server knows who calls.
 */
public class ApiClient<T> {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final T mService;

    public ApiClient(Class<T> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    User user = QueryUtils.getUser();
                    if (user != null && user.getToken() != null) {
                        request.header("Authorization", "Bearer " + user.getToken());
                    }
                    return chain.proceed(request.build());
                })
                .build();
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        // LApplication initializes FirebaseApp before the connection, which gives the app context.
        String baseUrl = FirebaseApp.getInstance().getApplicationContext().getString(R.string.api_url);
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(serviceClass);
    }

    public T getService() {
        return mService;
    }
}
