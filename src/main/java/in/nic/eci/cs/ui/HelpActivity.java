package in.nic.eci.cs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import in.nic.eci.cs.R;
import in.nic.eci.cs.customui.CarouselEffectTransformer;
import in.nic.eci.cs.customui.HelpAdapter;
import in.nic.eci.cs.utils.Util;

/**
 * The help pages. Going on records that the app is initialised; on the first run it leads to
 * LoginActivity with the extras it got, from the menu it just closes.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ViewPager pager = findViewById(R.id.pager_help);
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(false, new CarouselEffectTransformer(this));
        pager.setAdapter(new HelpAdapter(this));
        findViewById(R.id.btn_help_done).setOnClickListener(v -> done());
    }

    private void done() {
        Util util = Util.getInstance(getApplicationContext());
        boolean firstRun = !util.appInit();
        util.initApp();
        if (firstRun) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
        finish();
    }
}
