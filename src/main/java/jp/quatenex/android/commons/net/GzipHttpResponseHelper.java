package jp.quatenex.android.commons.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * No instances; static helper only.
 */
public final class GzipHttpResponseHelper {

	private GzipHttpResponseHelper() {
	}

	/**
	 * When the response's entity is gzip-encoded, wraps it in a GzipDecompressingEntity, so readers
	 * get the plain body. Returns the same response.
	 */
	public static HttpResponse checkAndSetGzipEntity(HttpResponse res) {
		HttpEntity entity = res.getEntity();
		// A response without an entity, or without Content-Encoding, is returned unchanged.
		Header encoding = (entity == null) ? null : entity.getContentEncoding();
		if (encoding != null) {
			for (HeaderElement element : encoding.getElements()) {
				if ("gzip".equalsIgnoreCase(element.getName())) {
					res.setEntity(new GzipDecompressingEntity(entity));
					// Wraps once even if gzip is named twice.
					break;
				}
			}
		}
		return res;
	}
}
