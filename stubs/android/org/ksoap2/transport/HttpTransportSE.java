// Stand-in for kSOAP2's HttpTransportSE: POSTs the envelope with HttpURLConnection and parses the reply.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private static final int TIMEOUT_MS = 20000;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		XmlSerializer writer = factory.newSerializer();
		writer.setOutput(buf, "utf-8");
		envelope.write(writer);
		byte[] body = buf.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			// Sends text/xml and a SOAPAction header for every envelope. kSOAP2's HttpTransportSE
			// instead uses application/soap+xml and leaves SOAPAction out for SOAP 1.2 envelopes.
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			boolean ok = status / 100 == 2;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);
			try {
				envelope.parse(parser);
			} catch (XmlPullParserException e) {
				if (ok) {
					throw e;
				}
			}
			if (!ok) {
				throw new IOException("HTTP " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
