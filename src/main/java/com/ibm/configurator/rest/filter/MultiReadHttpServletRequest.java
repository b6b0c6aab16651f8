package com.ibm.configurator.rest.filter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * A request whose body can be read more than once: LogFilter reads it for the log, then the
 * JAX-RS runtime reads it again. The body is read from the wrapped request on first use and kept.
 */
public class MultiReadHttpServletRequest extends HttpServletRequestWrapper {

	private byte[] body;

	public MultiReadHttpServletRequest(HttpServletRequest request) {
		super(request);
	}

	/**
	 * The first call drains the wrapped stream and keeps every byte in memory. Later calls never
	 * read the wrapped request again.
	 */
	private byte[] getBody() throws IOException {
		if (body == null) {
			body = IOUtils.toByteArray(super.getInputStream());
		}
		return body;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Each call returns a new stream positioned at byte 0, so every reader sees the full body.
		final ByteArrayInputStream in = new ByteArrayInputStream(getBody());
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return in.read(b, off, len);
			}

			@Override
			public boolean isFinished() {
				// Finished once all bytes are consumed. An empty body is finished at once.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				// Only blocking reads are supported.
				throw new UnsupportedOperationException();
			}
		};
	}
}
