/*
 * Part of the portal stand-in (see PortalServer): an XML element of an answer, written out with
 * its text escaped, and the reading of a request body.
 */
package portal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Xml
{
    final String name;
    String text;
    final List<Xml> children = new ArrayList<Xml>();

    Xml(String name)
    {
        this.name = name;
    }

    /** Adds a child element holding value (none when value is null); returns this element. */
    Xml add(String childName, Object value)
    {
        if (value != null)
        {
            Xml child = new Xml(childName);
            child.text = String.valueOf(value);
            children.add(child);
        }
        return this;
    }

    /** Adds one child element per entry of fields. */
    Xml addAll(Map<String, String> fields)
    {
        for (Map.Entry<String, String> field : fields.entrySet())
        {
            add(field.getKey(), field.getValue());
        }
        return this;
    }

    /** Adds and returns a new child element. */
    Xml child(String childName)
    {
        Xml child = new Xml(childName);
        children.add(child);
        return child;
    }

    void write(StringBuilder sb)
    {
        sb.append('<').append(name).append('>');
        if (text != null)
        {
            sb.append(escape(text));
        }
        for (Xml child : children)
        {
            child.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The request element (the ...Req child of Request) of a body, or null when it has none. */
    static Element parseRequest(byte[] body)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    return (Element) n;
                }
            }
            return root;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Text of the first element of that name under e, "" when there is none. */
    static String value(Element e, String tag)
    {
        if (e == null)
        {
            return "";
        }
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    /** The texts of all elements of that name under e. */
    static List<String> values(Element e, String tag)
    {
        List<String> result = new ArrayList<String>();
        if (e != null)
        {
            NodeList list = e.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++)
            {
                result.add(list.item(i).getTextContent().trim());
            }
        }
        return result;
    }

    /** All elements of that name under e. */
    static List<Element> elements(Element e, String tag)
    {
        List<Element> result = new ArrayList<Element>();
        if (e != null)
        {
            NodeList list = e.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++)
            {
                result.add((Element) list.item(i));
            }
        }
        return result;
    }
}
