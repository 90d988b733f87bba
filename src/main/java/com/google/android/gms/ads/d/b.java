/*
 * A view group that lays out only its first child, centred in its own bounds. Ad listener, size
 * and unit id are stored in and read from the ato delegate created in the constructor. When there
 * is no visible child, the measured size comes from the configured ad size, so the space is
 * reserved before a child exists.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.internal.ak;
import com.google.android.gms.internal.ato;
import com.google.android.gms.internal.kk;

@ak
public final class b extends ViewGroup {
    private ato delegate;

    public final a_2 getAdListener() {
        return this.delegate.b();
    }

    public final d_2 getAdSize() {
        return this.delegate.c();
    }

    public final String getAdUnitId() {
        return this.delegate.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        // A missing child or one that is GONE is left unplaced.
        if (child != null && child.getVisibility() != View.GONE) {
            int measuredWidth = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            // Centring example: a 400-wide parent and a 320-wide child give childLeft (400 - 320)
            // / 2 = 40. Integer division drops an odd leftover pixel.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            child.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        View child = getChildAt(0);
        // Without a visible child the size comes from the ad size. A NullPointerException while
        // reading it is logged and treated as no size, which gives 0 × 0 before the minimums
        // apply.
        if (child == null || child.getVisibility() == View.GONE) {
            int measuredWidth;
            int measuredHeight;
            d_2 adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                kk.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                measuredWidth = adSize.b(context);
                measuredHeight = adSize.a(context);
            } else {
                measuredWidth = 0;
                measuredHeight = 0;
            }
            width = Math.max(measuredWidth, getSuggestedMinimumWidth());
            height = Math.max(measuredHeight, getSuggestedMinimumHeight());
        } else {
            // With a visible child, its measured size is used, raised to the suggested minimums.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(child.getMeasuredWidth(), getSuggestedMinimumWidth());
            height = Math.max(child.getMeasuredHeight(), getSuggestedMinimumHeight());
        }
        // resolveSize fits the wanted size to the parent's spec; a wanted width of 320 under
        // AT_MOST 300 becomes 300.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(a_2 listener) {
        this.delegate.a(listener);
    }

    public final void setAdSize(d_2 size) {
        // A single size is passed to the delegate wrapped in a one-element array.
        this.delegate.a(new d_2[]{size});
    }

    public final void setAdUnitId(String adUnitId) {
        this.delegate.a(adUnitId);
    }

    protected b(Context context) {
        super(context);
        this.delegate = new ato();
    }
}
