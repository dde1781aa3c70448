/*
 * Binds a list of ViewData entries to list rows. Each entry maps view ids in a row layout to
 * values, and getView inflates a new row and writes each value into the matching view, chosen by
 * both the value's type and the view's type. Images load asynchronously into one map shared by all
 * rows, keyed either by URL or by the string form of an integer image id. Each finished load
 * stores the bitmap and calls notifyDataSetChanged, so the list redraws and the next getView finds
 * the bitmap cached. Subclasses fill items and may override onImageClick.
 */
package nl.jalsatia.social.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.jalsatia.social.ViewHelper;
import nl.jalsatia.social.network.RequestDataHandler;
import nl.jalsatia.social.network.RequestImageAsyncTask;

public abstract class DataViewAdapter extends BaseAdapter implements ListAdapter, RequestDataHandler {
	protected ArrayList<ViewData> items = new ArrayList<ViewData>();
	protected Activity activity;
	/**
	 * Shared bitmap cache. A key mapped to null means a fetch for that id has started but not
	 * finished.
	 */
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * Metadata key on a ViewData whose Integer value replaces the adapter's default row layout for
	 * that one entry.
	 */
	public static final String METADATA_LAYOUT_ID = "MetaDataLayoutId";
	private int listViewItemId;

	public DataViewAdapter(Activity activity, int listViewItemId) {
		super();
		this.activity = activity;
		this.listViewItemId = listViewItemId;
	}

	/**
	 * Returns null both when the id was never requested and while its fetch is still pending.
	 */
	public Bitmap getImageFromCache(int id) {
		Bitmap bitmap = null;
		// images are cached under the string form of their id
		String key = "" + id;
		if (images.containsKey(key)) {
			bitmap = images.get(key);
		}
		return bitmap;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids come from ViewData.getId, widened to long.
		return items.get(i).getId();
	}
	
	/**
	 * A linear scan that returns the first entry with a matching id, or null when no entry
	 * matches.
	 */
	public ViewData getItemById(int id) {
		ViewData returnValue = null;
		for (int i=0; i<items.size(); i++) {
			if (items.get(i).getId() == id) {
				returnValue = items.get(i);
				break;
			}
		}
		return returnValue;
	}

	/**
	 * The recycled view is ignored, so every call inflates and binds a fresh row; this also lets
	 * each entry use its own layout.
	 */
	@Override
	public View getView(int i, View notUsed, ViewGroup viewGroup) {
        final ViewData viewData = items.get(i);
        int viewId = listViewItemId;
        // An entry with MetaDataLayoutId set inflates that layout, and all other entries use
        // listViewItemId.
        if (viewData.getMetaDataInteger(DataViewAdapter.METADATA_LAYOUT_ID) != null) {
        	viewId = viewData.getMetaDataInteger(DataViewAdapter.METADATA_LAYOUT_ID);
        }
        View newView = activity.getLayoutInflater().inflate(viewId, viewGroup, false);
        // Only String, Boolean and Integer values are bound. Other value types, and ids with no
        // matching view of a handled kind, are skipped.
        for (Map.Entry<Integer,Object> e : viewData.getViewData().entrySet()) {
        	Object value = e.getValue();
        	if (value instanceof String) {
        		View dataView = newView.findViewById(e.getKey());
        		if (dataView instanceof TextView) {
        			// set text on text views
        			TextView textView = (TextView)dataView;
        			// Preferences are read for every text view, so a font change shows up on the
        			// next redraw.
        			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        			String typeFacePath = settings.getString(Constants.SETTING_TEXT_FONT, null);
        			// With a custom font set, bold text views take SETTING_TEXT_FONT_BOLD instead
        			// when it is set, so bold rows keep their weight.
        			if (typeFacePath != null) {
	        			Typeface currentTypeFace = textView.getTypeface();
	        			Typeface typeFace = null;
	        			// Only views whose current typeface style is exactly BOLD take the bold
	        			// font; a BOLD_ITALIC view has style 3, not 1, so it gets the regular
	        			// font.
	        			if (currentTypeFace != null && currentTypeFace.getStyle() == Typeface.BOLD) {
	        				typeFacePath = settings.getString(Constants.SETTING_TEXT_FONT_BOLD, typeFacePath);
	        				typeFace = Typeface.createFromAsset(activity.getAssets(), typeFacePath);
	        			} else {
	        				typeFace = Typeface.createFromAsset(activity.getAssets(), typeFacePath);
	        			}
	        			textView.setTypeface(typeFace);
        			}
        			// An empty string leaves the layout's own text in place.
        			if (textView != null && value.toString().length() > 0)
	        			textView.setText(value.toString());
        		} else if (dataView instanceof ImageView) {
        			final ImageView imageView = (ImageView) dataView;
        			final String imageUrl = (String)e.getValue();
        			// URL images are cached under the URL itself, and only once they have loaded.
        			if (images.containsKey(imageUrl)) {
						imageView.setImageBitmap(images.get(imageUrl));
        			} else {
        				RequestImageAsyncTask requestTask = new RequestImageAsyncTask(new RequestDataHandler() {
		                    @Override
		                    public void update(Object data) {
		                		imageView.setImageBitmap((Bitmap)data);
		                		images.put(imageUrl, (Bitmap)data);
		                		// Redrawing the list makes rows take the bitmap from the cache.
		                		DataViewAdapter.this.notifyDataSetChanged();
		                    }
        				}, activity);
        				requestTask.setRequest(imageUrl);
        				requestTask.execute();		
        			}
        		}
        	} else if (value instanceof Boolean) {
        		View dataView = newView.findViewById(e.getKey());
        		if (dataView instanceof ToggleButton) {
        			ToggleButton toggleButton = (ToggleButton)dataView;
        			toggleButton.setChecked((Boolean)value);
        		} else if (dataView instanceof CheckBox) {
        			CheckBox checkBox = (CheckBox)dataView;
        			checkBox.setChecked((Boolean)value);
        		}
        	} else if (value instanceof Integer) {
        		View dataView = newView.findViewById(e.getKey());
        		// An Integer sets the progress of a SeekBar, or is used as an image id for an
        		// ImageView.
        		if (dataView instanceof SeekBar) {
        			SeekBar seekBar = (SeekBar)dataView;
        			seekBar.setProgress((Integer)value);
        		} else if (dataView instanceof ImageView) {
        			final ImageView view = (ImageView)dataView;
        			final Integer imageId = (Integer)value;
        			// Optional maximum size passed to fetchImage; when it is null, fetchImage uses
        			// 70.
        			final Integer imagePixel = viewData.getMetaDataInteger("imagePixel");
        			// Id images are keyed by the string form of the id, the same key that
        			// getImageFromCache looks up.
        			if (images.containsKey(""+imageId)) {
        				view.setImageBitmap(images.get(""+imageId));
						// A cached image gets a click handler only when the view is already
						// clickable in its layout.
						if (view.isClickable()) {
			                // add on click action when the view has it(when used in a listview)
	                        view.setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View view) {
	                            	onImageClick(imageId);
	                            }
	                        });
						}
        			} else {
        				// The null placeholder stops later getView calls from starting a second
        				// request for the same id. Until the bitmap arrives, those calls set a
        				// null bitmap.
        				images.put(""+imageId, null);
	        			fetchImage(new RequestDataHandler() {
		                    @Override
		                    public void update(Object data) {
		                		if (view != null) {
		                			view.setImageBitmap((Bitmap)data);
	    	                        // Here the click handler is attached whether or not the view
	    	                        // was clickable.
	    	                        view.setOnClickListener(new View.OnClickListener() {
	    	                            @Override
	    	                            public void onClick(View view) {
	    	                            	onImageClick(imageId);
	    	                            }
	    	                        });
		                			images.put(""+imageId, (Bitmap)data);
			                		DataViewAdapter.this.notifyDataSetChanged();
		                		}
		                    }
	        			}, activity, imageId, imagePixel);
        			}
        		}
        	}
        }
      return newView;
	}
	
    /**
     * Called with the image id when a loaded image is tapped; it does nothing unless a subclass
     * overrides it.
     */
    protected void onImageClick(int id) {

	}

	/**
	 * Static, so other code can load an id-based image with the same sizing. The given maximum, or
	 * 70 when it is null, is passed through ViewHelper.scaleDPtoPixel before the request is set.
	 */
	public static void fetchImage(RequestDataHandler requestDataHandler, Context context, Integer imageId, Integer maximumSize) {
        RequestImageAsyncTask requestTask = new RequestImageAsyncTask(requestDataHandler, context);
        if (maximumSize != null) {
        	requestTask.setRequest(imageId, ViewHelper.scaleDPtoPixel(context, maximumSize));
        } else {
        	requestTask.setRequest(imageId, ViewHelper.scaleDPtoPixel(context, 70));
        }
        requestTask.execute();		
    }
}
