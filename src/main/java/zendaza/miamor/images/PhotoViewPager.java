/*
 * A ViewPager with both standard constructors, so layouts can inflate it. It adds a
 * package-visible pageState field that other classes read and write directly.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {

    /**
     * Belongs to the selected page; cleared when another page is selected.
     */
    Object pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
