/*
 * Adapts Retrofit's Callback into two outcomes: onSuccess for any response with a body, onFailure
 * otherwise. A missing body, as on an error status, reports not canceled, while a transport
 * failure reports whether the call was canceled. Both pass getDefaultErrorMessage, which is null
 * unless overridden.
 */
package pl.evrinia.Evrinia.network;

import pl.evrinia.Evrinia.network.models.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T extends BaseResponse> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body != null) {
            onSuccess(body);
        } else {
            onFailure(getDefaultErrorMessage(), false);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(getDefaultErrorMessage(), call.isCanceled());
    }

    protected abstract void onSuccess(T result);

    protected abstract void onFailure(String message, boolean canceled);

    protected String getDefaultErrorMessage() {
        return null;
    }
}
