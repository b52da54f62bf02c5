/*
 * Wraps an HTTP entity so its body is read through gzip decompression. The first getContent call
 * opens one GZIPInputStream over the wrapped content, and later calls return that same stream.
 * consumeContent closes that stream, if one was opened, before releasing the wrapped entity.
 */
package jp.quatenex.android.commons.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.annotation.NotThreadSafe;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

@NotThreadSafe
public class GzipDecompressingEntity extends HttpEntityWrapper {
	
	private volatile GZIPInputStream gzipIn; // thread safe 임을 보장하지 못하므로 volatile syntax를 지키는 선에서 처리

	public GzipDecompressingEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public void consumeContent() throws IOException {
		GZIPInputStream in = gzipIn;
		if (in != null) {
			try {
				in.close();
			} catch (Exception ignore) {
				PrivateConst.COMMONS_CORE_LOG_OBJECT.verbose(ignore);
			}
		}
		wrappedEntity.consumeContent();
	}

	@Override
	public InputStream getContent() throws IOException {
		if (gzipIn != null) {
			return gzipIn;
		}

		InputStream wrappedIn = this.wrappedEntity.getContent();
		GZIPInputStream in = new GZIPInputStream(wrappedIn);
		gzipIn = in;
		return in;
	}

	@Override
	public long getContentLength() {
		// -1 means the length is unknown: the decompressed size can't be derived from the
		// compressed entity's length.
		return -1;
	}
}
