package no.tv2.android.lib.beans;

import java.io.Serializable;

public class Favourite implements Serializable {
 
    private static final long serialVersionUID = 1;
	
	public String progId; // optional, left out of the XML when null
	public String name;
	public String url; // optional, left out of the XML when null
	public int type;

	/**
	 * Name and url are wrapped in CDATA, but progId is appended as is, so it must contain no XML
	 * markup. A null name is written as the text null.
	 */
	public String toXML(){
		StringBuilder str = new StringBuilder();
		str.append("<favourite type=\"").append(type).append("\">");
		str.append("<name><![CDATA[").append(name).append("]]></name>");
		if (url != null){
			str.append("<url><![CDATA[").append(url).append("]]></url>"); 
		}
		if (progId != null){
			str.append("<progId>").append(progId).append("</progId>");
		}
		str.append("</favourite>");
		
		return str.toString();
	}
}
