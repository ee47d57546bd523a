package fensato.com.Utility;

import java.util.Comparator;
import java.util.HashMap;

public class ComparatorFloatMap implements Comparator { 
	  
    /** 
     * ComparatorFloatMap 用来进行排序的比较器 
     */ 
    private String field; // 排序字段 
    private int ordertype; // 排序类型 
    
    public ComparatorFloatMap(String field, int ordertype) { 
        super(); 
        this.field = field; 
        this.ordertype = ordertype; 
    } 
  
    /**
     * ordertype 0 sorts ascending by float value, any other value descending, as in ComparatorMap. The difference is
     * scaled by 10000 and truncated, so 1.00005 vs 1.0 gives 0 (equal). A missing field throws.
     */
    public int compare(Object o1, Object o2) { 
        HashMap<String, String> p1 = (HashMap<String, String>) o1; 
        HashMap<String, String> p2 = (HashMap<String, String>) o2; 
        return ordertype == 0 ? (int)((Float.valueOf(p1.get(field))- Float.valueOf(p2.get(field)))*10000) 
            : (int)((Float.valueOf(p2.get(field))- Float.valueOf(p1.get(field)))*10000); 
    } 
}
