/*
 * Wraps one static Jackson ObjectMapper to turn objects into JSON text and back. The three helpers
 * hand their work straight to that mapper and let its exceptions propagate as Exception. main is a
 * standalone demonstration that reads a JSON array of objects into a list of maps and prints one
 * field.
 */
package fensato.com.pase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JSONUtils {
	/**
	 * Created once when the class loads and shared by every call; it is never configured here, so
	 * Jackson's default settings apply to all conversions.
	 */
	static ObjectMapper mapper = new ObjectMapper();

    /**
     * Writes the object's properties as a JSON string; for example, a map with vid "2744" becomes
     * {"vid":"2744"}.
     */
    public static String serializeObject(Object object) throws Exception{
        return mapper.writeValueAsString(object);
    }

    /**
     * With a raw class such as List.class, generic detail is lost, and Jackson fills the result
     * with its default containers: LinkedHashMap for objects and ArrayList for arrays.
     */
    public static Object deserializeObject(String json, Class<?> valueType) throws Exception{
        return mapper.readValue(json, valueType);
    }
    
    /**
     * A TypeReference subclass carries the full generic type, so elements come out as the declared
     * types rather than as default containers.
     */
    public static Object deserializeObject(String json, TypeReference<?> valueTypeRef) throws Exception{
        return mapper.readValue(json, valueTypeRef);
    }
    
    
	public static void main(String[] args) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String str;
		
		try {
			str = "";
			System.out.println(str);
			// A JSON array of objects, each with a vid string and a pgprice that is either null or
			// a numeric string.
			str = "[{\"pgprice\":null,\"vid\":\"2744\"},{\"pgprice\":null,\"vid\":\"2288\"},{\"pgprice\":\"567\",\"vid\":\"2564\"},{\"pgprice\":null,\"vid\":\"2183\"},{\"pgprice\":null,\"vid\":\"2190\"},{\"pgprice\":null,\"vid\":\"2390\"},{\"pgprice\":null,\"vid\":\"2170\"},{\"pgprice\":null,\"vid\":\"1969\"},{\"pgprice\":null,\"vid\":\"2084\"},{\"pgprice\":null,\"vid\":\"1863\"},{\"pgprice\":null,\"vid\":\"1967\"},{\"pgprice\":null,\"vid\":\"1968\"},{\"pgprice\":null,\"vid\":\"1966\"},{\"pgprice\":null,\"vid\":\"1767\"},{\"pgprice\":null,\"vid\":\"1769\"},{\"pgprice\":null,\"vid\":\"1963\"},{\"pgprice\":null,\"vid\":\"2763\"},{\"pgprice\":null,\"vid\":\"2764\"},{\"pgprice\":null,\"vid\":\"1703\"},{\"pgprice\":null,\"vid\":\"2883\"},{\"pgprice\":null,\"vid\":\"1826\"},{\"pgprice\":null,\"vid\":\"1904\"},{\"pgprice\":null,\"vid\":\"1964\"},{\"pgprice\":null,\"vid\":\"2003\"},{\"pgprice\":null,\"vid\":\"2023\"},{\"pgprice\":null,\"vid\":\"2024\"},{\"pgprice\":null,\"vid\":\"2884\"},{\"pgprice\":null,\"vid\":\"1623\"},{\"pgprice\":null,\"vid\":\"1624\"},{\"pgprice\":null,\"vid\":\"1664\"},{\"pgprice\":null,\"vid\":\"1777\"},{\"pgprice\":null,\"vid\":\"1845\"},{\"pgprice\":null,\"vid\":\"1846\"},{\"pgprice\":null,\"vid\":\"1847\"},{\"pgprice\":null,\"vid\":\"1705\"},{\"pgprice\":null,\"vid\":\"1830\"},{\"pgprice\":null,\"vid\":\"1772\"},{\"pgprice\":null,\"vid\":\"2050\"},{\"pgprice\":null,\"vid\":\"1783\"},{\"pgprice\":null,\"vid\":\"1843\"},{\"pgprice\":null,\"vid\":\"2583\"},{\"pgprice\":null,\"vid\":\"2006\"},{\"pgprice\":null,\"vid\":\"2007\"},{\"pgprice\":null,\"vid\":\"2589\"},{\"pgprice\":null,\"vid\":\"2590\"},{\"pgprice\":null,\"vid\":\"2591\"},{\"pgprice\":null,\"vid\":\"2592\"},{\"pgprice\":null,\"vid\":\"1971\"},{\"pgprice\":null,\"vid\":\"2624\"},{\"pgprice\":null,\"vid\":\"2625\"},{\"pgprice\":null,\"vid\":\"2083\"},{\"pgprice\":null,\"vid\":\"2626\"},{\"pgprice\":null,\"vid\":\"1784\"},{\"pgprice\":null,\"vid\":\"1903\"},{\"pgprice\":null,\"vid\":\"1923\"},{\"pgprice\":null,\"vid\":\"1983\"},{\"pgprice\":null,\"vid\":\"2627\"},{\"pgprice\":null,\"vid\":\"1743\"},{\"pgprice\":null,\"vid\":\"1763\"},{\"pgprice\":null,\"vid\":\"1764\"},{\"pgprice\":null,\"vid\":\"1765\"},{\"pgprice\":null,\"vid\":\"1803\"},{\"pgprice\":null,\"vid\":\"2628\"},{\"pgprice\":null,\"vid\":\"2629\"},{\"pgprice\":null,\"vid\":\"2203\"},{\"pgprice\":null,\"vid\":\"2204\"},{\"pgprice\":null,\"vid\":\"2225\"},{\"pgprice\":null,\"vid\":\"2630\"},{\"pgprice\":null,\"vid\":\"2631\"},{\"pgprice\":null,\"vid\":\"2632\"},{\"pgprice\":null,\"vid\":\"2634\"},{\"pgprice\":null,\"vid\":\"2636\"},{\"pgprice\":null,\"vid\":\"2594\"},{\"pgprice\":null,\"vid\":\"2245\"},{\"pgprice\":null,\"vid\":\"2303\"},{\"pgprice\":null,\"vid\":\"2324\"},{\"pgprice\":null,\"vid\":\"2633\"},{\"pgprice\":null,\"vid\":\"2638\"},{\"pgprice\":null,\"vid\":\"2639\"},{\"pgprice\":null,\"vid\":\"2640\"},{\"pgprice\":null,\"vid\":\"2641\"},{\"pgprice\":null,\"vid\":\"2823\"},{\"pgprice\":null,\"vid\":\"2885\"},{\"pgprice\":null,\"vid\":\"2185\"},{\"pgprice\":null,\"vid\":\"2189\"},{\"pgprice\":null,\"vid\":\"2243\"},{\"pgprice\":null,\"vid\":\"2286\"},{\"pgprice\":null,\"vid\":\"2391\"},{\"pgprice\":null,\"vid\":\"2389\"},{\"pgprice\":null,\"vid\":\"2593\"},{\"pgprice\":null,\"vid\":\"1770\"},{\"pgprice\":null,\"vid\":\"1771\"},{\"pgprice\":null,\"vid\":\"1773\"},{\"pgprice\":null,\"vid\":\"1774\"},{\"pgprice\":null,\"vid\":\"1775\"},{\"pgprice\":null,\"vid\":\"2637\"},{\"pgprice\":null,\"vid\":\"2005\"},{\"pgprice\":null,\"vid\":\"2008\"},{\"pgprice\":null,\"vid\":\"2010\"},{\"pgprice\":null,\"vid\":\"2011\"},{\"pgprice\":null,\"vid\":\"2642\"},{\"pgprice\":null,\"vid\":\"2643\"},{\"pgprice\":null,\"vid\":\"1778\"},{\"pgprice\":null,\"vid\":\"1779\"},{\"pgprice\":null,\"vid\":\"1828\"},{\"pgprice\":null,\"vid\":\"1829\"},{\"pgprice\":null,\"vid\":\"2683\"},{\"pgprice\":null,\"vid\":\"1833\"},{\"pgprice\":null,\"vid\":\"2743\"},{\"pgprice\":null,\"vid\":\"1965\"},{\"pgprice\":null,\"vid\":\"2783\"},{\"pgprice\":null,\"vid\":\"2843\"},{\"pgprice\":null,\"vid\":\"2065\"},{\"pgprice\":null,\"vid\":\"2009\"},{\"pgprice\":null,\"vid\":\"2025\"},{\"pgprice\":null,\"vid\":\"2027\"},{\"pgprice\":null,\"vid\":\"1768\"},{\"pgprice\":null,\"vid\":\"2663\"},{\"pgprice\":null,\"vid\":\"2723\"},{\"pgprice\":null,\"vid\":\"2803\"},{\"pgprice\":null,\"vid\":\"2603\"},{\"pgprice\":null,\"vid\":\"2604\"},{\"pgprice\":null,\"vid\":\"2184\"},{\"pgprice\":null,\"vid\":\"2188\"},{\"pgprice\":null,\"vid\":\"2263\"},{\"pgprice\":null,\"vid\":\"2285\"},{\"pgprice\":null,\"vid\":\"2250\"},{\"pgprice\":null,\"vid\":\"2251\"},{\"pgprice\":null,\"vid\":\"2186\"},{\"pgprice\":null,\"vid\":\"2187\"},{\"pgprice\":null,\"vid\":\"2169\"},{\"pgprice\":null,\"vid\":\"2143\"},{\"pgprice\":null,\"vid\":\"2595\"},{\"pgprice\":null,\"vid\":\"2596\"},{\"pgprice\":null,\"vid\":\"2347\"},{\"pgprice\":null,\"vid\":\"2443\"},{\"pgprice\":null,\"vid\":\"2844\"},{\"pgprice\":null,\"vid\":\"2403\"},{\"pgprice\":null,\"vid\":\"2423\"},{\"pgprice\":\"53453\",\"vid\":\"2598\"},{\"pgprice\":null,\"vid\":\"2597\"},{\"pgprice\":null,\"vid\":\"2599\"},{\"pgprice\":null,\"vid\":\"2703\"},{\"pgprice\":null,\"vid\":\"2765\"},{\"pgprice\":null,\"vid\":\"2766\"},{\"pgprice\":null,\"vid\":\"2863\"},{\"pgprice\":null,\"vid\":\"2463\"},{\"pgprice\":null,\"vid\":\"2483\"}]";
			// Parsed through the raw List.class overload. The elements are LinkedHashMaps, which
			// extend HashMap, so the unchecked cast holds when get is called; JSON nulls stay
			// null.
			list = (List<HashMap<String, String>>) deserializeObject(str, List.class);
			// Prints 2744, the vid of the first element.
			System.out.println(list.get(0).get("vid"));
		} catch (Exception e) {
			// Any parse error is printed rather than rethrown, so main ends without throwing.
			e.printStackTrace();
		}
	}
}
