/*
 * Scales, shifts and raises each ViewPager page by how far its center sits from the pager's
 * center. The result is a carousel in which the centered page is largest and in front. The pager
 * is taken from the first page's parent and kept, so one instance serves one pager.
 */
package in.nic.eci.cs.customui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CarouselEffectTransformer implements ViewPager.PageTransformer {

    private int maxTranslateOffsetX;
    private ViewPager viewPager;

    public CarouselEffectTransformer(Context context) {
        // Converts the 180dp cap on the sideways pull to pixels once, using the screen density.
        maxTranslateOffsetX = dp2px(context, 180);
    }



    @Override
    public void transformPage(View view, float position) {
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }

        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        // scale and shift each page by its distance from the pager's center
        float offsetRate = offsetX * 0.28f / viewPager.getMeasuredWidth();
        // Example: a 1000px pager and a page centered 500px right of the middle give offsetRate
        // 0.14, scaleFactor 0.86 and a drawn scale of 1.075. That page is pulled left by 0.14 of
        // the cap.
        float scaleFactor = 1 - Math.abs(offsetRate);
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor*1.25f);
            view.setScaleY(scaleFactor*1.25f);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }

        // Elevation is set even when scaling is skipped, so nearer pages draw on top.
        ViewCompat.setElevation(view, scaleFactor);
    }

    /**
     * dp to px
     */
    private int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 180dp at density 1.5 gives
        // 270.5, stored as 270.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }
}
