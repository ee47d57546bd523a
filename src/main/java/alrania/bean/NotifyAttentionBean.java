/*
 * Serializable holder that the detail screen fills with the seconds until start, the seconds until
 * end and the car number of a followed auction.
 */
package alrania.bean;

import java.io.Serializable;

public class NotifyAttentionBean implements Serializable{

	private static final long serialVersionUID = -4182835436198845244L;
	
	public int btype;
	public int etype;
	public String carnumber;
	
	public NotifyAttentionBean(int btype,int etype,String carnumber){
		this.btype = btype;
		this.etype = etype;
		this.carnumber = carnumber;
	}
}
