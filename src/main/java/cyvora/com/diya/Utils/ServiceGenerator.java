/*
 * Each screen builds its API with CreateAPi and passes one Call to a constructor, which enqueues
 * it at once; the object keeps no state of its own. The loading dialog opens before the call and
 * closes on both response and failure. After that, either the caller's OnSuccess runs or
 * Util.showInfo shows errorMessage's text or NETWORK_ERROR. The Pop variant wraps the caller's
 * callback so the empty-list label is set first.
 */
package cyvora.com.diya.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import cyvora.com.diya.R;

/**
 * Builds the API client and runs one call: a loading dialog while it runs, OnSuccess for a
 * successful response, and the server's message (or a network error) in an info popup otherwise.
 */
public class ServiceGenerator {

    private static final String NETWORK_ERROR = "Could not reach the server. Please check your connection and try again.";

    public interface ServiceGeneratorInterface {
        void OnSuccess(Response<JsonObject> response);
    }

    /**
     * Same as ServiceGeneratorInterface, for lists that show an empty label (tvPopup).
     */
    public interface ServiceGeneratorInterfacePop {
        void OnSuccess(Response<JsonObject> response);
    }

    /**
     * The base URL is the string resource base_url. The session token stored at this moment
     * (TinyDB "oauth_token") is sent as a Bearer Authorization header on every request of this
     * client; none is sent before login ("-1").
     */
    public static APICall CreateAPi(Context context) {
        final String token = new TinyDB(context).getString("oauth_token");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (!token.equals("-1")) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // A new OkHttp client and Retrofit instance are built on every call; nothing is cached
        // between calls.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APICall.class);
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, so OnSuccess may update views
     * directly.
     */
    public ServiceGenerator(final Context context, final ServiceGeneratorInterface serviceGeneratorInterface, Call<JsonObject> call) {
        final Dialog dialog = Util.showLoading(context);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                // isSuccessful covers 2xx status codes only; any other status, such as 401 or 500,
                // goes to the info popup.
                if (response.isSuccessful()) {
                    serviceGeneratorInterface.OnSuccess(response);
                } else {
                    Util.showInfo(context, errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure covers no connection, timeouts and a body Gson cannot convert; all of
                // them show the same text.
                dialog.dismiss();
                Util.showInfo(context, NETWORK_ERROR);
            }
        });
    }

    /**
     * Also shows tvPopup with the server's message when "data" is an empty list, and hides it
     * otherwise.
     */
    public ServiceGenerator(Context context, final ServiceGeneratorInterfacePop serviceGeneratorInterfacePop, Call<JsonObject> call, final TextView tvPopup) {
        // Delegates to the main constructor, so loading and error handling stay the same and only
        // the success path changes.
        this(context, new ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                JsonElement data = response.body().get("data");
                // A body of {"data": []} shows the label; a missing data key, an object, or a
                // non-empty list hides it.
                if (data != null && data.isJsonArray() && data.getAsJsonArray().size() == 0) {
                    tvPopup.setText(response.body().get("message").getAsString());
                    tvPopup.setVisibility(View.VISIBLE);
                } else {
                    tvPopup.setVisibility(View.GONE);
                }
                // The caller's callback runs in both cases, after the label is set.
                serviceGeneratorInterfacePop.OnSuccess(response);
            }
        }, call);
    }

    /**
     * The "message" of the error body, or the network error text when it has none.
     */
    private static String errorMessage(Response<JsonObject> response) {
        try {
            // The error body can be read only once. A missing body, non-JSON text or a missing
            // message key all fall to the catch.
            return new JSONObject(response.errorBody().string()).getString("message");
        } catch (Exception e) {
            return NETWORK_ERROR;
        }
    }
}
