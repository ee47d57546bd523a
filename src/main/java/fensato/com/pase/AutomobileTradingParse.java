/*
 * Builds a list of maps from XML, one map per List element, keyed by child tag name with that
 * element's text as value. SAX drives the calls: startDocument makes a fresh list, and
 * startElement opens a new map on List and sets the current key for known tags. characters writes
 * text under that key, and endElement appends the map when List closes and clears the key. getList
 * is read after parsing ends; every stored value is a String despite the Object value type.
 */
package fensato.com.pase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AutomobileTradingParse extends DefaultHandler {
	/**
	 * Replaced at every startDocument, so reusing one handler for a second document drops the
	 * first result.
	 */
	private List<Map<String, Object>> list; 
	/**
	 * Map being filled for the open List element; it stays null until the first List starts, which
	 * keeps earlier text out.
	 */
	private Map<String, Object> map;
	/**
	 * Key for incoming text: the name of the last recognised start tag, or "" after any end tag.
	 */
	private String tagName;
	// Set once the current element has given text, so that further chunks of it are appended.
	private boolean inText;
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	@Override
	public void startDocument() throws SAXException {
        list = new ArrayList<Map<String, Object>>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset here so the new element's text is not appended to a value begun by the previous
		// element.
		inText = false;
		if (qName.equals("body")) {
			this.tagName = qName;
		} else if (qName.equals("List")) {
			map = new HashMap<String, Object>();
			this.tagName = qName;
		}else if (qName.equals("TTYPE")) {
			this.tagName = qName;
		}else if (qName.equals("BODYCOLORID")) {
			this.tagName = qName;
		}else if (qName.equals("BRANDID")) {
			this.tagName = qName;
		}else if (qName.equals("NAME")) {
			this.tagName = qName;
		}else if (qName.equals("BRANDNAME")) {
			this.tagName = qName;
		}else if (qName.equals("SERIESID")) {
			this.tagName = qName;
		}else if (qName.equals("MILEAGE")) {
			this.tagName = qName;
		}else if (qName.equals("MODELNAME")) {
			this.tagName = qName;
		}else if (qName.equals("CARNAME")) {
			this.tagName = qName;
		}else if (qName.equals("COLORNAME")) {
			this.tagName = qName;
		}else if (qName.equals("LICENSE")) {
			this.tagName = qName;
		}else if (qName.equals("GETLICENCEDATE")) {
			this.tagName = qName;
		}else if (qName.equals("PICPATH")) {
			this.tagName = qName;
		}else if (qName.equals("PRICE")) {
			this.tagName = qName;
		}else if (qName.equals("DATETIME")) {
			this.tagName = qName;
		}else if (qName.equals("DATETIME2")) {
			this.tagName = qName;
		}else if (qName.equals("AUCTIONID")) {
			this.tagName = qName;
		}else if (qName.equals("EDATA")) {
			this.tagName = qName;
		}else if (qName.equals("BDATE")) {
			this.tagName = qName;
		}else if (qName.equals("BODYCOLOR")) {
			this.tagName = qName;
		}else if (qName.equals("ORDERPRICE")) {
			this.tagName = qName;
		}else if (qName.equals("EDATE")) {
			this.tagName = qName;
		}else if (qName.equals("NEWPRICE")) {
			this.tagName = qName;
		}else if (qName.equals("FEETYPE")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT1TYPE")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT2TYPE")) {
			this.tagName = qName;
		}else if (qName.equals("FEE")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT1")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT2")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT3")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT5")) {
			this.tagName = qName;
		}else if (qName.equals("FEENAME")) {
			this.tagName = qName;
		}else if (qName.equals("FEEAMOUNT4")) {
			this.tagName = qName;
		}else if (qName.equals("ATYPE")) {
			this.tagName = qName;
		}else if (qName.equals("CARTYPENAME")) {
			this.tagName = qName;
		}else if (qName.equals("ATTENTION")) {
			this.tagName = qName;
		}else if (qName.equals("USERID")) {
			this.tagName = qName;
		}else if (qName.equals("VID")) {
			this.tagName = qName;
		}else if (qName.equals("BEMERKUNG")) {
			this.tagName = qName;
		}else if (qName.equals("TYPEID")) {
			this.tagName = qName;
		}else if (qName.equals("USERNAME")) {
			this.tagName = qName;
		}else if (qName.equals("ORDERDATE")) {
			this.tagName = qName;
		}else if (qName.equals("ACCOUNTCODE")) {
			this.tagName = qName;
		}else if (qName.equals("EMPLOYEEID")) {
			this.tagName = qName;
		}else if (qName.equals("ISATTESTNAME")) {
			this.tagName = qName;
		}else if (qName.equals("BAILAMOUNT")) {
			this.tagName = qName;
		}else if (qName.equals("TAINUM")) {
			this.tagName = qName;
		}else if (qName.equals("NAME")) {
			this.tagName = qName;
		}else if (qName.equals("CODE")) {
			this.tagName = qName;
		}else if (qName.equals("BRIEFNAME")) {
			this.tagName = qName;
		}else if (qName.equals("BNAME")) {
			this.tagName = qName;
		}else if (qName.equals("ETYPENAME")) {
			this.tagName = qName;
		}else if (qName.equals("USERNAME")) {
			this.tagName = qName;
		}else if (qName.equals("PHONE")) {
			this.tagName = qName;
		}else if (qName.equals("SUMMARY")) {
			this.tagName = qName;
		}else if (qName.equals("ISREAD")) {
			this.tagName = qName;
		}else if (qName.equals("ORDERDATE")) {
			this.tagName = qName;
		}else if (qName.equals("NEWSTYPENAME")) {
			this.tagName = qName;
		}else if (qName.equals("MEMO")) {
			this.tagName = qName;
		}else if (qName.equals("NEWSID")) {
			this.tagName = qName;
		} 
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The map is added only when List closes; a List whose children carried no text is added
		// as an empty map.
		if (qName.equals("List")) {
			list.add(map);
		}  
		// Clearing on every end tag stops text between siblings, such as indentation, from being
		// stored under the tag just closed.
		this.tagName = "";
		inText = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
        // Values are stored as raw String text, untrimmed and unconverted. A value the parser hands
        // over in several chunks is joined. A tag repeated inside one List keeps its later text.
        // Whitespace directly inside List is stored under the key "List"; text outside any List is
        // dropped.
        if (this.tagName != null && !this.tagName.equals("") && map != null) { 
            // Only the given slice of ch is copied, since the array can hold more than this chunk.
            String data = new String(ch, start, length); 
            // Example: "12" and "000" arriving as two chunks for PRICE give "12000".
            map.put(this.tagName, inText ? map.get(this.tagName) + data : data); 
            inText = true;
        } 
	}

}
