/*
 * Shows a title, a description and an image taken from the launching intent. The description
 * appears either as HTML in a WebView or as plain text, depending on a boolean extra. Glide loads
 * the image, and its listener starts the postponed enter transition whether the load succeeds or
 * fails. Tapping the image, pressing back, or choosing up closes the screen.
 */
package in.nic.eci.cs.ui;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.GlideApp;
import in.nic.eci.cs.utils.Constants;

public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar. The
        // empty title leaves the bar showing only the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ImageView imgFull = findViewById(R.id.imgFull);
        imgFull.setOnClickListener(c -> finish());

        ((TextView) findViewById(R.id.text_full_title)).setText(getIntent().getStringExtra(Constants.EXTRA_TITLE));
        // When "is_web" is true, the description is rendered as HTML in the WebView and the text
        // view is hidden; loadDataWithBaseURL takes it as it is, "#" and "%" included. Otherwise
        // it is shown as plain text.
        if (getIntent().getBooleanExtra(Constants.EXTRA_IS_WEB, false)) {
            findViewById(R.id.text_full_desc).setVisibility(View.GONE);
            findViewById(R.id.webview).setVisibility(View.VISIBLE);
            ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, getIntent().getStringExtra(Constants.EXTRA_DESC), "text/html", "UTF-8", null);
        } else {
            findViewById(R.id.text_full_desc).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_full_desc)).setText(getIntent().getStringExtra(Constants.EXTRA_DESC));
        }

        // Transition names exist from Lollipop on. A shared-element transition into this screen
        // must use the name "image".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgFull.setTransitionName("image");
        }

        // Both callbacks return false, so Glide still puts the image or error drawable into the
        // view itself. The listener only releases the enter transition, so it does not wait on a
        // failed load.
        GlideApp.with(this).load(Uri.parse(getIntent().getStringExtra(Constants.EXTRA_IMAGE))).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                return false;
            }
        }).into(imgFull);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                return true;
            // There is no return after finish(), so control falls into default and super's result
            // is returned.
            case android.R.id.home:
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.
        finish();
    }
}
