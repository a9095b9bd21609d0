package com.qualara.ae.helpers.xml;

import com.qualara.utilities.path.Path;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML element, read with the JDK's DOM parser.
 */
public class XmlElem {

	private final Element element;

	private XmlElem(Element element) {
		this.element = element;
	}

	/** The document element of the XML text. */
	public static XmlElem fromReader(Reader reader) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return new XmlElem(factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
		} catch (Exception e) {
			throw new XmlException(e);
		}
	}

	public XmlElem asElem() {
		return this;
	}

	public String getName() {
		return element.getTagName();
	}

	/** The attribute's value, or null when the element has none. */
	public String getAttr(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The elements at a path of element names: an absolute path starts with this element's own name
	 * ("/DataModel/Fields/Field" from DataModel), a relative one with the name of a child.
	 */
	public XmlElemSeq findBy(Path path) {
		List<XmlElem> current = Collections.singletonList(this);
		int from = 0;
		if (path.isAbsolute()) {
			if (path.size() == 0 || !path.getPart(0).equals(getName())) {
				return new XmlElemSeq(Collections.<XmlElem>emptyList());
			}
			from = 1;
		}
		for (int i = from; i < path.size(); i++) {
			List<XmlElem> next = new ArrayList<XmlElem>();
			for (XmlElem e : current) {
				for (Node n = e.element.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getTagName().equals(path.getPart(i))) {
						next.add(new XmlElem((Element) n));
					}
				}
			}
			current = next;
		}
		return new XmlElemSeq(current);
	}
}
