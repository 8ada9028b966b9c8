/*
 * Lays out four fixed 100 by 40 tags, one of them gone, in a padded TagLayout that wraps a tag
 * onto a new row when the current row is full, and checks the positions and the total height. As
 * the asserted numbers show, the layout params given to each tag, 10 and 5, act as the horizontal
 * and vertical gaps.
 */
package com.bririzo.merp.ui.util.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagLayoutTest {

    /** A tag of a fixed size, 100 x 40. */
    private static class Tag extends View {
        Tag(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(100, 40);
        }
    }

    @Test
    public void tagsThatDoNotFitStartANewRow() {
        Context context = RuntimeEnvironment.getApplication();
        TagLayout layout = new TagLayout(context);
        layout.setPadding(4, 4, 4, 4);
        Tag[] tags = new Tag[4];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new Tag(context);
            tags[i].setLayoutParams(new TagLayout.LayoutParams(10, 5));
            layout.addView(tags[i]);
        }
        // The second tag is gone, so the third follows the first directly.
        tags[1].setVisibility(View.GONE);

        // 258 wide: 250 inside the padding, room for two tags and the gap between them.
        layout.measure(View.MeasureSpec.makeMeasureSpec(258, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(4, tags[0].getLeft());
        assertEquals(4, tags[0].getTop());
        // The gone tag takes no place.
        assertEquals(114, tags[2].getLeft());
        assertEquals(4, tags[2].getTop());
        // Tags 0 and 2 use 100 + 10 + 100 = 210 of the 250 inner width; another 10 + 100 would
        // reach 320, so tag 3 starts a new row at the left padding.
        assertEquals(4, tags[3].getLeft());
        // The second row starts 4 + 40 + 5 = 49 from the top.
        assertEquals(49, tags[3].getTop());
        assertEquals(104, tags[3].getRight());
        // Two rows of 40 + 5 inside the padding.
        assertEquals(98, layout.getMeasuredHeight());
    }
}
