/*
 * Checks that DragRightView's R.id.text hint follows setSlideUpHint: true shows the
 * sliding_up_reader string resource, and false shows fixed text.
 */
package com.obletec.bplusc.dragview;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solraren.client.R;

@RunWith(RobolectricTestRunner.class)
public class DragRightViewTest {

    @Test
    public void hintFollowsTheDragThreshold() {
        DragRightView view = new DragRightView(RuntimeEnvironment.getApplication());
        TextView text = (TextView) view.findViewById(R.id.text);

        view.setSlideUpHint(true);
        assertEquals(view.getResources().getString(R.string.sliding_up_reader), text.getText().toString());
        view.setSlideUpHint(false);
        // This compares against a literal rather than a resource, so it depends on the exact
        // characters the view sets.
        assertEquals("继续滑动返回阅读", text.getText().toString());
    }
}
