/*
 * Holds the url and payload of one HTTP request and turns its XML response into a map of tag names
 * to values that subclasses read back. The constructor chosen sets type, with query parameters
 * folded into the url for the GET and stream forms. read first offers the raw text to the parseXml
 * hook; when that declines, parseGeneralInfo fills retValues with a DOM parser, and only a
 * non-empty result triggers parseRemaingInfo, where subclasses pull fields through get.
 */
package com.pellator.traverclient.https;

import android.net.Uri;

import com.pellator.traverclient.util.JJHUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 所有request的基类
 */
public abstract class AbstractRequest implements DataProcessor {

	/**
	 * Values for type; each constructor picks one, and the url-and-file form defaults to
	 * REQ_STREAM.
	 */
	public static final int REQ_Get = 0;

	public static final int REQ_STREAM = 1;

	public static final int REQ_SOAP = 2;

	public static final int REQ_POST = 3;

	public static final int REQ_OLD_POST =4;

	public static final int REQ_BINARYPOST =5;

	public int type;

	public String fileName;

	public File respondFile;

	protected PostBinaryBody postBinaryBody;
	protected String url;
	/**
	 * Created on the first parse and filled by putAll, so entries from an earlier response remain
	 * unless a new one overwrites them.
	 */
	protected Map<String, Object> retValues;

	protected String reqGetValues;
	protected PostBody postBody;
	public AbstractRequest(String url, String fileName) {
		super();
		this.url = url;
		this.fileName = fileName;
		this.type = REQ_STREAM;
	}

	/**
	 * Builds a GET query from reqValues in key order, e.g. {a=1, b=2} appends "?a=1&b=2"; values
	 * are percent-encoded (UTF-8), and a null map leaves the url unchanged.
	 */
	public AbstractRequest(String url, Map<String, String> reqValues) {
		super();
		this.type = REQ_Get;
		if (reqValues != null) {
			List<String> keys = JJHUtil.set2List(reqValues.keySet());
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			for (int i = 0; i < keys.size(); i++) {
				sb.append(keys.get(i)).append("=")
						.append(Uri.encode(reqValues.get(keys.get(i))));
				if (i < keys.size() - 1) {
					sb.append("&");
				}
			}
			url = url + sb.toString();
		}
		this.url = url;
	}

	/**
	 * Builds the query the same way as the GET constructor, but marks the request as a stream
	 * download into fileName.
	 */
	public AbstractRequest(String url, Map<String, String> reqValues,
			String fileName) {
		super();
		this.type = REQ_STREAM;
		if (reqValues != null) {
			List<String> keys = JJHUtil.set2List(reqValues.keySet());
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			for (int i = 0; i < keys.size(); i++) {
				sb.append(keys.get(i)).append("=")
						.append(Uri.encode(reqValues.get(keys.get(i))));
				if (i < keys.size() - 1) {
					sb.append("&");
				}
			}
			url = url + sb.toString();
		}
		this.url = url;
		this.fileName = fileName;
	}

	public AbstractRequest(String url, PostBody postBody) {
		super();
		this.url = url;
		this.postBody = postBody;
		this.type = REQ_POST;
	}

	public AbstractRequest(String url, PostBinaryBody postBody) {
		super();
		this.url = url;
		this.postBinaryBody = postBody;
		this.type = REQ_BINARYPOST;
	}

	private boolean parseGeneralInfo(String retString)
			throws XmlPullParserException, IOException {
		System.out.println("parseGeneralInfo》》》》》这里有没有");
		// The XML declaration is prepended only while the map is being created, so only the first
		// parse of a request gets it.
		if (retValues == null) {
			retValues = new HashMap<String, Object>();
			if (retString.indexOf("<?xml") == -1) {
				retString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + retString;
			}
		}
		try {
			javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory
					.newInstance();
			try {
				// Refusing DOCTYPE declarations keeps the parser from loading external entities; a
				// parser lacking the feature parses without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持该特性
			}

			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();

			org.w3c.dom.Document doc = db.parse(new ByteArrayInputStream(
					retString.getBytes()));

			org.w3c.dom.Element root = doc.getDocumentElement();

			retValues.putAll(parse(root));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		}

		// True when at least one entry exists, e.g. "<r><code>0</code></r>" gives {code=0} and
		// true, while "<r/>" gives false.
		return retValues.size() > 0;
	}

	/**
	 * True when every child is a text node, so a comment or CDATA child sends the element down the
	 * nested-map path.
	 */
	private boolean isChildText(org.w3c.dom.Element e) {
		boolean ret = true;
		for (int i = 0; i < e.getChildNodes().getLength(); i++) {
			if (e.getChildNodes().item(i).getNodeType() != org.w3c.dom.Node.TEXT_NODE) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Maps child tag to value: text-only children become StringBuilder values, other elements
	 * recurse into nested maps, childless nodes with attributes map to attribute maps; childless
	 * nodes without attributes are dropped. An element without children gives an empty map.
	 */
	private HashMap<String, Object> parse(org.w3c.dom.Element node) {
		if (node == null) {
			return null;
		}
		HashMap<String, Object> decode = new HashMap<String, Object>();
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		if (nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				org.w3c.dom.Node n = nodeList.item(i);

				// Text nodes and empty nodes have no children and fall to the else branch, where
				// only nodes with attributes are kept; whitespace between tags is skipped yet
				// still counts in the index i.
				if (n.getChildNodes() != null
						&& n.getChildNodes().getLength() > 0) {

					org.w3c.dom.Element e = (org.w3c.dom.Element) n;
					if (isChildText(e)) {
						StringBuilder value = new StringBuilder();
						for (int j = 0; j < n.getChildNodes().getLength(); j++) {
							value.append(n.getChildNodes().item(j)
									.getNodeValue());
						}
						// Text-only values use the bare tag name with no index suffix, so a later
						// sibling of the same name replaces the earlier one.
						decode.put(n.getNodeName(), value);
					} else {
						if (decode.containsKey(e.getTagName())) {
							// A repeated tag gets its child position appended, e.g. two <item>
							// elements at child positions 1 and 3 become keys "item" and "item3".
							decode.put(e.getTagName() + i, parse(e));
						} else {
							decode.put(e.getTagName(), parse(e));
						}
					}

				} else {
					if (n.getAttributes() != null
							&& n.getAttributes().getLength() > 0) {
						if (decode.containsKey(n.getNodeName())) {
							decode.put(n.getNodeName() + i, parse(n));
						} else {
							// n is typed Node here, so this call resolves to the attribute
							// overload, giving e.g. <img src="a"/> the value {src=a}.
							decode.put(n.getNodeName(), parse(n));
						}
					}
				}
			}
		}
		return decode;
	}

	/**
	 * Maps each attribute name to its string value, or returns null when there are none; callers
	 * reach it only for nodes that have attributes.
	 */
	private HashMap<String, Object> parse(org.w3c.dom.Node node) {
		if (node == null) {
			return null;
		}
		HashMap<String, Object> decode = null;
		org.w3c.dom.NamedNodeMap nodeList = node.getAttributes();
		if (nodeList.getLength() > 0) {
			decode = new HashMap<String, Object>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				org.w3c.dom.Node n = nodeList.item(i);
				decode.put(n.getNodeName(), n.getNodeValue());
			}
		}
		return decode;
	}

	@Override
	public void read(String retString) throws ErrorMsg {
		try {
			// Subclasses return true from parseXml when they handle the text themselves, which
			// skips the generic map; a null response does nothing.
			if (retString != null && !parseXml(retString)) {
				if (parseGeneralInfo(retString)) {
					parseRemaingInfo();
				}
			}
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	protected boolean parseXml(String xml) {
		return false;
	}

	/**
	 * Returns the value's toString, so a text value gives its text and a nested element gives the
	 * map's printed form; a missing key or an unparsed response gives null.
	 */
	protected String get(String key) {
		if (retValues != null && retValues.containsKey(key)) {
			return retValues.get(key).toString();
		}
		return null;
	}

	protected abstract void parseRemaingInfo() throws ErrorMsg;

	public String getUrl() {
		return url;
	}

	public PostBody getPost() {
		return postBody;
	}

	public PostBinaryBody getBinaryPost(){
        return  postBinaryBody;
    }

}
