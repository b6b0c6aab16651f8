package com.ibm.configurator.rest.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that passes everything written to it on to the wrapped response and keeps a copy of
 * the bytes, so LogFilter can log the output after the chain has run.
 */
public class HttpServletResponseCopier extends HttpServletResponseWrapper {

	/**
	 * The whole response body is kept in memory. 1024 is only the initial buffer size.
	 */
	private final ByteArrayOutputStream copy = new ByteArrayOutputStream(1024);
	private ServletOutputStream outputStream;
	private PrintWriter writer;

	public HttpServletResponseCopier(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// The wrapper stream is built once and reused, so getWriter and repeated getOutputStream
		// calls all feed the same copy.
		if (outputStream == null) {
			final ServletOutputStream out = getResponse().getOutputStream();
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					out.write(b);
					// The client write happens first, so bytes whose write throws are never
					// copied.
					copy.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					copy.write(b, off, len);
				}

				@Override
				public void flush() throws IOException {
					out.flush();
				}

				@Override
				public boolean isReady() {
					return out.isReady();
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					out.setWriteListener(writeListener);
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Autoflush only fires on println, printf and format. Plain print output stays in the
			// writer until flushed, which is why flushBuffer and getCopy flush it first.
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()), true);
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		super.flushBuffer();
	}

	/**
	 * The bytes written so far; pending writer output is flushed first.
	 */
	public byte[] getCopy() {
		if (writer != null) {
			writer.flush();
		}
		return copy.toByteArray();
	}
}
