/*
 * Shows a disclaimer that must be accepted before the user moves on to HelpActivity. Checking the
 * box reveals the done button, and Done records the agreement through Util, then opens
 * HelpActivity with the same extras this screen received. When started with FROM_MENU set to true,
 * the checkbox is hidden and up navigation is shown instead, so the screen is only for reading and
 * is left with up or back.
 */
package in.nic.eci.cs.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.utils.Util;

public class DisclaimerActivity extends AppCompatActivity {

    private TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allows vector drawables from resources to be loaded before the skip icon is fetched; the
        // icon is drawn at the end of the done button.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Drawable skipIcon = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_skip);

        setContentView(R.layout.activity_disclaimer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        doneButton = (TextView) findViewById(R.id.btn_disclaimer);
        doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, skipIcon, null);

        // Because the hidden box cannot be checked, Done has no effect in this mode.
        if(getIntent().getBooleanExtra("FROM_MENU",false)){
            findViewById(R.id.chk_disclaimer).setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((CheckBox) findViewById(R.id.chk_disclaimer)).setOnCheckedChangeListener((buttonView, isChecked) -> doneButton.setVisibility(isChecked ? View.VISIBLE : View.GONE));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen without recording agreement.
        finish();
    }

    /**
     * Public with a single View parameter, as a layout onClick attribute requires. Acts only when
     * the button is visible and the box is checked.
     */
    public void Done(View view) {
        if(doneButton.isShown() && ((CheckBox) findViewById(R.id.chk_disclaimer)).isChecked()){
            Util.getInstance(getApplicationContext()).agreeDisclaimer();

            Intent intent = new Intent(this,HelpActivity.class);
            // Forwards the original extras so HelpActivity sees what launched this screen.
            if(getIntent() != null && getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }
    }
}
