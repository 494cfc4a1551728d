/*
 * Shows one image full screen from the "URL" extra and closes when the image is tapped. Without
 * that extra, the view keeps whatever its layout sets.
 */
package in.nic.eci.cs.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Both extra-name constants hold the same key, "image".
     */
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_TRANSITION_IMAGE = "image";
    public static final int ADAPTER_TYPE_TOP = 1;
    public static final int ADAPTER_TYPE_BOTTOM = 2;
    private ViewPager viewPagerBackground, viewpagerTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        SimpleDraweeView imgFull = findViewById(R.id.drawee_case_media);
        imgFull.setOnClickListener(c -> finish());
        if (getIntent().hasExtra("URL")) {
            imgFull.setImageURI(Uri.parse(getIntent().getStringExtra("URL")));
        }
    }
}
