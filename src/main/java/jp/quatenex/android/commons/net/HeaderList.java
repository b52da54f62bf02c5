/*
 * An ArrayList of Apache Header objects whose extra add builds a BasicHeader from a name and a
 * value.
 */
package jp.quatenex.android.commons.net;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HeaderList extends ArrayList<Header> {

	private static final long serialVersionUID = 1L;

	public HeaderList(int capacity) {
		super(capacity);
	}

	public boolean add(String name, String value) {
		return add(new BasicHeader(name, value));
	}
}
