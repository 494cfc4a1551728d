package in.nic.eci.cs.customui;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's Glide API, as Glide's annotation processor writes it: every request
 * manager Glide hands out is a {@link GlideRequests} (see GeneratedRequestManagerFactory).
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
