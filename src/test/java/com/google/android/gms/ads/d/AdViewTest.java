/*
 * Checks how view b measures itself before and after it is given a d_2 size, and where it places a
 * child.
 */
package com.google.android.gms.ads.d;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.google.android.gms.ads.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /**
     * An UNSPECIFIED spec with size 0, used where either size may be chosen.
     */
    static final int ANY = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    @Test
    public void measuresToItsAdSizeOrCentresItsChild() {
        b view = new b(RuntimeEnvironment.getApplication());
        view.measure(ANY, ANY);
        // Before any size is set, the expected measure is 0 by 0.
        assertEquals(0, view.getMeasuredWidth());
        assertEquals(0, view.getMeasuredHeight());

        float density = view.getResources().getDisplayMetrics().density;
        view.setAdSize(new d_2(320, 50));
        view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), ANY);
        assertEquals(200, view.getMeasuredWidth());
        // d_2 converts dp to pixels with the screen density, so 50 dp is expected at Math.round(50
        // * density); the width is expected to follow the 200-pixel AT_MOST limit.
        assertEquals(Math.round(50 * density), view.getMeasuredHeight());

        View child = new View(view.getContext());
        view.addView(child, new ViewGroup.LayoutParams(300, 50));
        view.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), ANY);
        // With an EXACTLY spec and a child present, the expected height is the child's 50.
        assertEquals(50, view.getMeasuredHeight());
        view.layout(0, 0, 320, 50);
        // A 300-wide child in a 320-wide view is expected to be centred: (320 - 300) / 2 = 10 on
        // the left, 310 on the right.
        assertEquals(10, child.getLeft());
        assertEquals(310, child.getRight());
    }
}
