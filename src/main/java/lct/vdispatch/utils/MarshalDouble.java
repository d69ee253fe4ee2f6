/*
 * Reads a double element's text with Double.valueOf and writes a Double with its toString.
 * register maps the XML Schema double type to Double.class on the envelope, so it must be called
 * on each envelope before the request is serialized.
 */
package lct.vdispatch.utils;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

// kSOAP2 Marshal for xsd:double, so Double parameters are sent as typed doubles.
public class MarshalDouble implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		// Text that is not a number throws NumberFormatException.
		return Double.valueOf(parser.nextText());
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// Uses Java's number form: 40.7 is written as 40.7, but 1e10 is written as 1.0E10.
		writer.text(instance.toString());
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://www.w3.org/2001/XMLSchema", "double", Double.class, this);
	}
}
