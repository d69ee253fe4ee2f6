// Stand-in for kSOAP2's SoapSerializationEnvelope: writes a .NET-style SOAP 1.1 request, reads the result text.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Never read, so requests come out the same either way, unlike the real envelope.
	 */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object bodyIn;
	private final Map<Class<?>, String[]> typeNames = new HashMap<>();
	private final Map<Class<?>, Marshal> marshals = new HashMap<>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	/**
	 * Never throws: parse throws a fault itself, while the real envelope keeps it and throws it
	 * here.
	 */
	public Object getResponse() throws SoapFault {
		return bodyIn;
	}

	public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
		typeNames.put(clazz, new String[] { namespace, name });
		marshals.put(clazz, marshal);
	}

	@Override
	public void write(XmlSerializer w) throws IOException {
		String ns = bodyOut.namespace;
		w.startDocument("utf-8", null);
		w.setPrefix("xsi", XSI);
		w.setPrefix("xsd", XSD);
		w.setPrefix("soap", ENV);
		w.startTag(ENV, "Envelope");
		w.startTag(ENV, "Body");
		w.setPrefix("", ns);
		w.startTag(ns, bodyOut.name);
		for (PropertyInfo prop : bodyOut.properties) {
			Object value = prop.value;
			String[] type = value == null ? null : typeNames.get(value.getClass());
			if (type != null && w.getPrefix(type[0], false) == null) {
				w.setPrefix("n0", type[0]);
			}
			w.startTag(ns, prop.name);
			if (type != null) {
				w.attribute(XSI, "type", w.getPrefix(type[0], false) + ":" + type[1]);
				marshals.get(value.getClass()).writeInstance(w, value);
			} else if (value != null) {
				w.text(value.toString());
			}
			w.endTag(ns, prop.name);
		}
		w.endTag(ns, bodyOut.name);
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
		w.endDocument();
	}

	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		int ev = p.next();
		while (!(ev == XmlPullParser.START_TAG && ENV.equals(p.getNamespace()) && "Body".equals(p.getName()))) {
			if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no soap:Body in response");
			}
			ev = p.next();
		}
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			String code = null;
			String string = null;
			int depth = p.getDepth();
			while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth) {
				if (p.getEventType() == XmlPullParser.START_TAG && "faultcode".equals(p.getName())) {
					code = p.nextText();
				} else if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
					string = p.nextText();
				}
			}
			throw new SoapFault(code, string);
		}
		String text = "";
		while ((ev = p.next()) != XmlPullParser.START_TAG && ev != XmlPullParser.END_TAG) {
			if (ev == XmlPullParser.TEXT) {
				text += p.getText();
			}
		}
		// Always text, even for complex results, which the real envelope turns into SoapObjects.
		bodyIn = new SoapPrimitive(ev == XmlPullParser.START_TAG ? p.nextText() : text);
	}
}
