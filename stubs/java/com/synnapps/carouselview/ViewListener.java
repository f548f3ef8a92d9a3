// Stand-in for the CarouselView library, with only the members this app calls.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
