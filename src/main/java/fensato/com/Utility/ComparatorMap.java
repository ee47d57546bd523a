/*
 * Orders HashMap<String, String> rows by the String under field, ascending for ordertype 0 and
 * descending otherwise. Comparison is lexicographic, so "10" sorts before "9"; a row lacking field
 * throws.
 */
package fensato.com.Utility;

import java.util.Comparator;
import java.util.HashMap;

public class ComparatorMap implements Comparator { 
	  
    /** 
     * ComparatorMap 用来进行排序的比较器 
     */ 
    private String field; // 排序字段 
    private int ordertype; // 排序类型 
    
    public ComparatorMap(String field, int ordertype) { 
        super(); 
        this.field = field; 
        this.ordertype = ordertype; 
    } 
  
    public int compare(Object o1, Object o2) { 
        HashMap<String, String> p1 = (HashMap<String, String>) o1; 
        HashMap<String, String> p2 = (HashMap<String, String>) o2; 
        return ordertype == 0 ? p1.get(field).compareTo(p2.get(field)) 
            : p2.get(field).compareTo(p1.get(field)); 
    } 
}
