/*
 * Feeds a ViewPager with help pages, each a single tappable image. With no URL string it shows the
 * four bundled drawables. With a comma-separated URL string it shows one page per entry: a PDF
 * icon, a video icon, or the image loaded by URI, and it stores the resolved URL as the image's
 * tag. onClick reads that tag back to choose between a PDF view intent, a video intent and the
 * in-app gallery.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import in.nic.eci.cs.R;
import in.nic.eci.cs.ui.GalleryActivity;
import in.nic.eci.cs.utils.Constants;

public class HelpAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Fallback pages, used whenever urlList is null; getCount then returns 4.
     */
    private int  dataList[] = {R.drawable.bg_help_1,R.drawable.bg_help_2,R.drawable.bg_help_3,R.drawable.bg_help_4};

    private String[] urlList = null;

    private Context context;

    public HelpAdapter(Context con) {
        context = con;
    }

    public HelpAdapter(Context con, String urls) {
        context = con;
        try {
            // Example: "a.jpg,docs/b.pdf" yields two pages. A null urls makes split throw, the
            // exception is swallowed, and urlList stays null, so the bundled drawables are shown.
            urlList = urls.split(",");
        }catch (Exception e){

        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent. The view is added to the container below and returned as the
        // page key.
        View myLayout = inflater.inflate(R.layout.content_help, null);
        myLayout.findViewById(R.id.img_help).setOnClickListener(this);
        try {
            if(urlList!=null && urlList.length>0) {
                if (!TextUtils.isEmpty(urlList[position])) {

                    String url = urlList[position];
                    // Relative entries get the base URL prepended, while any entry containing
                    // "http" is used as it is. Example: "docs/b.pdf" becomes Constants.URL_MAIN
                    // followed by "docs/b.pdf".
                    if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                        url = Constants.URL_MAIN + urlList[position];
                    }
                    // The tag carries the full URL to onClick. An empty entry leaves both the tag
                    // and the image unset.
                    myLayout.findViewById(R.id.img_help).setTag(url);

                    // Matching is by substring, so ".pdf" anywhere in the URL selects the PDF
                    // icon, not only at the end.
                    if (url.contains(".pdf")) {
                        ((SimpleDraweeView) myLayout.findViewById(R.id.img_help)).setImageResource(R.drawable.ic_pdf);
                    } else if (url.contains(".mp4")) {
                        ((SimpleDraweeView) myLayout.findViewById(R.id.img_help)).setImageResource(R.drawable.ic_vid_play);
                    } else {
                        ((SimpleDraweeView) myLayout.findViewById(R.id.img_help)).setImageURI(Uri.parse(url));
                    }
                }
            } else {
                ((SimpleDraweeView) myLayout.findViewById(R.id.img_help)).setImageResource(dataList[position]);
            }
        }catch (Exception e){

        }
        container.addView(myLayout);

        return myLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        if(urlList!=null) {
            return urlList.length;
        }else {
            return dataList.length;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view instanceof SimpleDraweeView) {
                // These are the same .pdf and .mp4 checks as in instantiateItem, so a tap opens
                // what the icon shows. A view without a tag throws here, and the catch ends the
                // click silently.
                if (view.getTag().toString().contains(".pdf")) {
                    Intent openPdf = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));
                    ActivityCompat.startActivity(context, openPdf, null);
                } else if (view.getTag().toString().contains(".mp4")) {
                    // Video is opened with a custom action string rather than ACTION_VIEW, so it
                    // resolves only to an app that declares that action.
                    Intent openFileIntent = new Intent("com.google.android.exoplayer.decider.action.VIEW", Uri.parse(view.getTag().toString()));
                    ActivityCompat.startActivity(context, openFileIntent, null);
                } else {
                    // Images open in GalleryActivity, with the URL under the "URL" extra.
                    Intent galleryIntent = new Intent(context, GalleryActivity.class);
                    galleryIntent.putExtra("URL", view.getTag().toString());
                    ActivityCompat.startActivity(context, galleryIntent, null);
                }
            }
        }catch(Exception e){
            
        }

    }
}
