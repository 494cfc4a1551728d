package in.nic.eci.cs.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroT {

    /**
     * Built on each call, so a change of the server setting is followed.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(HTTPUtil.serverUrl(Constants.URL_MAIN))
                .client(HTTPUtil.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RequestBody createPartFromString(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }
}
