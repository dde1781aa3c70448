/*
 * Holds one list item's id and two maps that callers fill: values keyed by view id, and metadata
 * keyed by name. getViewData returns the map itself, so values put through it land directly in the
 * item.
 */
package nl.jalsatia.social.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One list item: its id, its values by view id, and metadata such as its row layout.
 */
public class ViewData {
	private final int id;
	private final Map<Integer, Object> viewData = new HashMap<Integer, Object>();
	private final Map<String, Object> metaData = new HashMap<String, Object>();

	public ViewData(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Map<Integer, Object> getViewData() {
		return viewData;
	}

	public void setMetaData(String key, Object value) {
		metaData.put(key, value);
	}

	/**
	 * Null when the key is not set or holds no Integer.
	 */
	public Integer getMetaDataInteger(String key) {
		Object value = metaData.get(key);
		// A value stored as another type, such as the Long 20L, also gives null and is not
		// converted.
		return value instanceof Integer ? (Integer) value : null;
	}
}
