/*
 * Narrows the return type of three RequestOptions calls to GlideOptions so chained option calls
 * keep the subtype; each override only delegates to the base method and casts its result.
 */
package in.nic.eci.cs.customui;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose calls return GlideOptions, as Glide's annotation processor writes it.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideOptions apply(@NonNull RequestOptions other) {
        // Copies another options object's settings into this one, which is how GlideRequest turns
        // plain options into GlideOptions.
        return (GlideOptions) super.apply(other);
    }
}
