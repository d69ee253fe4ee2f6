// Stand-in for kSOAP2's SoapEnvelope: SOAP 1.1 constants plus the write/parse hooks HttpTransportSE uses.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract here, while the real class is concrete and also handles SOAP headers.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public abstract void write(XmlSerializer writer) throws IOException;

	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
