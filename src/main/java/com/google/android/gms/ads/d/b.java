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
    private ato a;

    public final a_2 getAdListener() {
        return this.a.b();
    }

    public final d_2 getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        View childAt = getChildAt(0);
        // A missing child or one that is GONE (8) is left unplaced.
        if (childAt != null && childAt.getVisibility() != 8) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Centers the only child in the parent's box. Example: width 320 and child width 300
            // give a left edge of 10.
            int i5 = ((i3 - i) - measuredWidth) / 2;
            int i6 = ((i4 - i2) - measuredHeight) / 2;
            childAt.layout(i5, i6, measuredWidth + i5, measuredHeight + i6);
        }
    }

    @Override
    protected final void onMeasure(int i, int i2) {
        int max;
        int max2;
        View childAt = getChildAt(0);
        // With no visible child, the size comes from the configured ad size. If that is missing,
        // the suggested minimum is used.
        if (childAt == null || childAt.getVisibility() == 8) {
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
            max = Math.max(measuredWidth, getSuggestedMinimumWidth());
            max2 = Math.max(measuredHeight, getSuggestedMinimumHeight());
        } else {
            measureChild(childAt, i, i2);
            max = Math.max(childAt.getMeasuredWidth(), getSuggestedMinimumWidth());
            max2 = Math.max(childAt.getMeasuredHeight(), getSuggestedMinimumHeight());
        }
        // resolveSize lets an EXACTLY or AT_MOST parent spec override or cap the computed size.
        setMeasuredDimension(View.resolveSize(max, i), View.resolveSize(max2, i2));
    }

    public final void setAdListener(a_2 listener) {
        this.a.a(listener);
    }

    public final void setAdSize(d_2 size) {
        // A single size is wrapped as a one-element array for the delegate.
        this.a.a(new d_2[]{size});
    }

    public final void setAdUnitId(String str) {
        this.a.a(str);
    }

    protected b(Context context) {
        super(context);
        this.a = new ato();
    }
}
