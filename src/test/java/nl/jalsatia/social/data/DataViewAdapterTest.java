/*
 * Exercises DataViewAdapter through a minimal subclass. It covers rows bound from ViewData values
 * by view type, images fetched by id or URL and then cached, taps passed to the subclass, and
 * lookups by item id. Each test starts the app first to get a real activity, then waits on the
 * main looper for image requests to finish.
 */
package nl.jalsatia.social.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import nl.jalsatia.social.AppTestBase;
import nl.jalsatia.social.R;
import nl.jalsatia.social.ViewHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataViewAdapterTest extends AppTestBase {

    /** A list adapter as its callers write one. */
    static class Adapter extends DataViewAdapter {
        /**
         * Stays -1 until an image tap reaches onImageClick.
         */
        int clicked = -1;

        Adapter(Activity activity, ViewData... data) {
            // This is the default row layout. android.R.layout.activity_list_item holds an
            // ImageView with id icon and a TextView with id text1.
            super(activity, android.R.layout.activity_list_item);
            // items is the adapter's list, filled directly as subclasses do.
            items.addAll(Arrays.asList(data));
        }

        /**
         * Required by the adapter's type, but the tests never feed it data.
         */
        @Override
        public void update(Object data) {
        }

        @Override
        protected void onImageClick(int id) {
            clicked = id;
        }
    }

    /**
     * Builds an item with a single value bound to one view.
     */
    private static ViewData item(int id, int viewId, Object value) {
        ViewData item = new ViewData(id);
        item.getViewData().put(viewId, value);
        return item;
    }

    @Test
    public void listRowsShowTextAndImageFetchedById() throws Exception {
        Activity activity = start(null).get();
        ViewData item = item(5, android.R.id.text1, "Eerste");
        // An Integer at an image view is taken as an image id to fetch from the server.
        item.getViewData().put(android.R.id.icon, 1);
        Adapter adapter = new Adapter(activity, item);
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        // The fetch is asynchronous, so the cache fills only after the main looper delivers the
        // reply.
        idleUntil(() -> adapter.getImageFromCache(1) != null);
        // With no imagePixel metadata, the size requested is 70 dp in pixels, and the fetched
        // image's width is expected to match it.
        assertEquals(ViewHelper.scaleDPtoPixel(activity, 70), adapter.getImageFromCache(1).getWidth());
        idleUntil(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Eerste", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(android.R.id.icon)).getDrawable());
    }

    @Test
    public void imagesAreFetchedOnceAndCachedWhileTapsReachTheSubclass() throws Exception {
        Activity activity = start(null).get();
        ViewData byId = item(1, android.R.id.icon, 1);
        // imagePixel sets the requested size in dp, here 20 instead of 70.
        byId.setMetaData("imagePixel", 20);
        // A String at an image view is fetched as a URL; this one asks the server for a 30-pixel
        // image.
        String url = "https://server.example/web/servlet/api/image?id=1&size=30";
        Adapter adapter = new Adapter(activity, byId, item(2, android.R.id.icon, url));
        ViewGroup parent = new ListView(activity);

        View row = adapter.getView(0, null, parent);
        // getView only starts the fetch, so the cache is still empty right after it.
        assertNull(adapter.getImageFromCache(1));
        idleUntil(() -> adapter.getImageFromCache(1) != null);
        assertEquals(ViewHelper.scaleDPtoPixel(activity, 20), adapter.getImageFromCache(1).getWidth());
        // Tapping the image is expected to pass 1 to onImageClick.
        row.findViewById(android.R.id.icon).performClick();
        assertEquals(1, adapter.clicked);

        // The first getView for item 2 starts a download, and the test waits until the image lands
        // in the view.
        ImageView first = (ImageView) adapter.getView(1, null, parent).findViewById(android.R.id.icon);
        idleUntil(() -> first.getDrawable() != null);
        // A second getView must set the image at once, with no wait, so it has to come from the
        // cache. Its 30-pixel width shows it is the downloaded image.
        ImageView cached = (ImageView) adapter.getView(1, null, parent).findViewById(android.R.id.icon);
        assertEquals(30, ((android.graphics.drawable.BitmapDrawable) cached.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void valuesBindByViewTypeIntoTheItemsOwnLayout() throws Exception {
        Activity activity = start(null).get();
        Resources resources = activity.getResources();
        // The values are bound with a text font setting stored.
        settings().edit().putString(Constants.SETTING_TEXT_FONT, "fonts/DejaVuSans.ttf").commit();
        ViewData card = item(1, R.id.textViewAmount, "12");
        // An empty string leaves the button with its layout's own text, Inloggen.
        card.getViewData().put(R.id.buttonLogin, "");
        // This metadata key lets each item choose its own row layout, given as an Integer layout
        // id.
        card.setMetaData(DataViewAdapter.METADATA_LAYOUT_ID, R.layout.totalwashcard_fragment_layout);
        // getIdentifier reaches framework ids and layouts that android.R does not expose.
        ViewData checkBox = item(2, resources.getIdentifier("checkbox", "id", "android"), true);
        checkBox.setMetaData(DataViewAdapter.METADATA_LAYOUT_ID,
                resources.getIdentifier("preference_widget_checkbox", "layout", "android"));
        // A Boolean checks a CheckBox, and an Integer sets a SeekBar's progress, here 42.
        ViewData seekBar = item(3, resources.getIdentifier("seekbar", "id", "android"), 42);
        seekBar.setMetaData(DataViewAdapter.METADATA_LAYOUT_ID,
                resources.getIdentifier("preference_widget_seekbar", "layout", "android"));
        ViewData bold = item(6, android.R.id.text1, "Vet");
        bold.setMetaData(DataViewAdapter.METADATA_LAYOUT_ID, android.R.layout.two_line_list_item);
        Adapter adapter = new Adapter(activity, card, checkBox, seekBar, bold);
        ViewGroup parent = new ListView(activity);

        View row = adapter.getView(0, null, parent);
        assertEquals("12", ((TextView) row.findViewById(R.id.textViewAmount)).getText().toString());
        assertEquals("Inloggen", ((TextView) row.findViewById(R.id.buttonLogin)).getText().toString());
        assertTrue(((CheckBox) adapter.getView(1, null, parent).findViewById(
                resources.getIdentifier("checkbox", "id", "android"))).isChecked());
        assertEquals(42, ((SeekBar) adapter.getView(2, null, parent).findViewById(
                resources.getIdentifier("seekbar", "id", "android"))).getProgress());
        assertEquals("Vet", ((TextView) adapter.getView(3, null, parent).findViewById(android.R.id.text1)).getText().toString());
        // Lookup is by item id, not by position: 3 is the third item's id, and 4 belongs to no
        // item.
        assertSame(seekBar, adapter.getItemById(3));
        assertNull(adapter.getItemById(4));
    }
}
