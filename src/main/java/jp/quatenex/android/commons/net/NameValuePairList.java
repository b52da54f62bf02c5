/*
 * An ArrayList of Apache NameValuePair entries whose extra add builds a BasicNameValuePair from a
 * name and a value.
 */
package jp.quatenex.android.commons.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValuePairList extends ArrayList<NameValuePair> {

	private static final long serialVersionUID = 1L;

	public NameValuePairList(int capacity) {
		super(capacity);
	}

	public boolean add(String name, String value) {
		return add(new BasicNameValuePair(name, value));
	}
}
