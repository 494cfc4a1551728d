/*
 * Process-wide state: the member is held in memory only, so after a process restart it stays null
 * until setLoggedInMember is called again.
 */
package in.nic.eci.cs.utils;

import android.app.Application;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.nic.eci.cs.models.Member;

/**
 * The application: holds the logged-in member and starts Fresco for every SimpleDraweeView.
 */
public class ECIApp extends Application {

    public Member member;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialised before any drawee view is inflated, hence the application's
        // onCreate.
        Fresco.initialize(this);
    }

    public void setLoggedInMember(Member member) {
        this.member = member;
    }

    public void logFirebaseData(String param, String value, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }
}
