/*
 * Pairs a string ID with a display value and an optional parent id. Every field starts as an empty
 * string, and toString returns only the value, so lists that render by toString show the value
 * text.
 */
package alrania.bean;

public class Option {

	private String ID = "";
	private String Value = "";
	private String pid = "";
		
	public Option()
	{
		this.ID = "";
		this.Value = "";
		this.pid= "";	}
	
	/**
	 * pid keeps its empty-string initializer here.
	 */
	public Option(String _ID, String _Value)
	{
		this.ID = _ID;
		this.Value = _Value;
	}
	
	public Option(String _ID, String _Value, String _pid)
	{
		this.ID = _ID;
		this.Value = _Value;
		this.pid = _pid;
	}
	
	public String toString()
	{
		return Value;
	}
	
	public String GetID()
	{
		return this.ID;
	}
	
	public String GetValue()
	{
		return this.Value;
	}
	
	public String getPid() {
		return pid;
	}
	
}
