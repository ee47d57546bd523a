/*
 * Parses an XML string with AutomobileTradingParse and returns its list of row maps. External
 * entity features are switched off when the parser accepts them. Any other failure, including
 * malformed XML, is swallowed and yields an empty list.
 */
package fensato.com.pase;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AutomobileTradingParseSax {

	public List<Map<String, Object>> getData(String xml) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
		StringReader read = new StringReader(xml);  
        InputSource mInputSource = new InputSource(read);
        SAXParser parser;
        try {
			parser = SAXParserFactory.newInstance().newSAXParser();
			AutomobileTradingParse parseXml = new AutomobileTradingParse();
	        XMLReader msxmlReader = parser.getXMLReader();  
	        // 禁止解析外部实体；解析器不支持时忽略
	        try {
	        	msxmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	msxmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	        msxmlReader.setContentHandler(parseXml);  
	        // Parsing runs synchronously, so the handler's list is complete when this returns.
	        msxmlReader.parse(mInputSource);  
	        // Reached only after a successful parse; a failure partway through leaves the empty
	        // list created above rather than partial rows.
	        list =parseXml.getList();
		} catch (Exception e) {
		}  
		return list;
	}
}
