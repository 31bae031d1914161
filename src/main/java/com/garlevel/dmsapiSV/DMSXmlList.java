/*
 * Splits an XML fragment into the substrings of each element with a given tag and walks them with
 * a cursor. The constructor finds elements by case-insensitive text search, not by parsing, and
 * keeps each stored piece in its original casing. Callers move the cursor forward (reInitialize,
 * hasMoreElements, skip) or backward (reInitializeDesc, hasMoreElementsDesc, skipDesc), and the
 * boolean overloads pick one direction. At the cursor, getVal pulls a child tag's text and
 * createList builds a nested list. sortOn reorders another list's entries in place by one of six
 * known keys.
 */
package com.garlevel.dmsapiSV;

import java.util.Calendar;
import java.util.Vector;

/*
 * DMSXmlList holds the list of sub xmls enclosed in a given tag and a current position for iterating over them.
 */
public class DMSXmlList 
{
	/**
	 * Each entry is one whole element string, start tag through end tag; the list is empty when
	 * nothing matched.
	 */
	Vector vctXMLList = null;
	/**
	 * Cursor into vctXMLList; forward iteration runs it from 0 up to size, backward from size-1
	 * down to -1.
	 */
	int nCurrentPos = 0;

	/**
	 * Searches a lowercased copy so tags match in any case, then cuts the pieces from strOutput at
	 * the same indexes. With strEndTag Doc, the input <doc>a</doc><DOC>b</DOC> gives two entries,
	 * and each cut ends at the end tag's index plus 3 + 3, just past its closing bracket.
	 */
	DMSXmlList(String strOutput, String strEndTag)
	{
		vctXMLList = new Vector();
		String strLower;
		if(!strOutput.equals(""))
		{
			String strTag = "";
			String strEndTagFull = "";
			strTag = "<" + strEndTag.toLowerCase() + ">";
			strEndTagFull = "</" + strEndTag.toLowerCase() + ">";
			int nStartIndex = 0, nEndIndex = 0;
			strLower = strOutput.toLowerCase();
			while(nStartIndex < strOutput.length())
			{
				nStartIndex = strLower.indexOf(strTag, nEndIndex);
				// A missing start or end tag ends the scan and keeps the elements found so far.
				// Each search starts after the previous end tag, so entries come in document order
				// without overlap.
				if(nStartIndex == -1)
					return;
				nEndIndex = strLower.indexOf(strEndTagFull, nStartIndex);
				if(nEndIndex == -1)
					return;
				vctXMLList.add(strOutput.substring(nStartIndex, nEndIndex + 3 + strEndTag.length()));
				nEndIndex = nEndIndex + 3 + strEndTag.length();
			}
		}
	}
	
	/**
	 * Rewinds the cursor for forward iteration, but only when the list has entries.
	 */
	public void reInitialize()
	{
		if(vctXMLList.size() > 0)
			nCurrentPos = 0;
	}
	
	public void reInitialize(boolean bOrder)
	{
		if(bOrder)
			reInitialize();
		else
			reInitializeDesc();
	}
	
	/**
	 * Points at the last entry for backward iteration; on an empty list this gives -1, so
	 * hasMoreElementsDesc is false at once.
	 */
	public void reInitializeDesc()
	{
		if(vctXMLList.size() > -1)
			nCurrentPos = vctXMLList.size()-1;
	}	

	/**
	 * Takes the text between the entity's open and close tags inside the current element and
	 * splits it into strEndTagName elements; an absent entity tag gives an empty list.
	 */
	public DMSXmlList createList(String strEntityName, String strEndTagName)
	{
		String strOutput = (String)vctXMLList.get(nCurrentPos);
		int nIndex = -1;
		String strTag = "";
		strTag = "<" + strEntityName.toLowerCase() + ">";
		nIndex = strOutput.toLowerCase().indexOf(strTag);
		if(nIndex == -1)
			return new DMSXmlList("", strEndTagName);
		else
		{
			int nStartIndex = nIndex + strTag.length();
			String strEndTagFull = "";
			strEndTagFull = "</" + strEntityName.toLowerCase() + ">";
			int nEndIndex = strOutput.toLowerCase().indexOf(strEndTagFull, nStartIndex);
			return new DMSXmlList(strOutput.substring(nStartIndex, nEndIndex), strEndTagName);
		}
	}

	/**
	 * Returns the whole current element, tags included, or an empty string for an empty list.
	 */
	public String toString()
	{
		if(vctXMLList.size() > 0) 
			return (String)vctXMLList.get(nCurrentPos);
		else
			return "";
	}

	public boolean hasMoreElements(boolean bOrder)
	{
		if(bOrder)
			return hasMoreElements();
		else
			return hasMoreElementsDesc();
	}		
	
	public boolean hasMoreElements()
	{
		if(nCurrentPos < vctXMLList.size())
			return true;
		else
			return false;
	}
	
	public boolean hasMoreElementsDesc()
	{
		if(nCurrentPos > -1)
			return true;
		else
			return false;
	}	

	/**
	 * Forward step; the cursor stops at size, so calls past the end leave hasMoreElements false.
	 */
	public void skip()
	{
		if(vctXMLList.size() > 0)
			if(nCurrentPos < vctXMLList.size())
				nCurrentPos++;
	}

	public void skip(boolean bOrder)
	{
		if(bOrder)
			skip();
		else
			skipDesc();
	}	

	/**
	 * Backward step with no lower bound; once the cursor is below 0, hasMoreElementsDesc is false.
	 */
	public void skipDesc()
	{
		if(vctXMLList.size() > 0)
			nCurrentPos--;
	}	
	
	/**
	 * Returns the text of the first matching child tag in the current element, case-insensitively.
	 * The start offset skips the name plus the two bracket characters, so for name Id inside
	 * <ID>7</ID> it returns 7. An absent tag gives an empty string.
	 */
	public String getVal(String strEntityName)
	{
		String strOutput = (String)vctXMLList.get(nCurrentPos);		
		String strEndTagFull = "";
		String strTag = "";
		if(strOutput.equals(""))
			return "";
		else
		{		
			strTag = "<" + strEntityName.toLowerCase() + ">";
			int nIndex = strOutput.toLowerCase().indexOf(strTag);
			if(nIndex != -1)
			{
				int nStartIndex = nIndex + strEntityName.length() + 2;
				strEndTagFull = "</" + strEntityName.toLowerCase() + ">";
				int nEndIndex = strOutput.toLowerCase().indexOf(strEndTagFull);
				if(nEndIndex != -1)
				{
					return strOutput.substring(nStartIndex, nEndIndex);
				}
				else
					return "";
			}
			else
				return "";
		}
	}
	
	/**
	 * Same extraction as getVal, but it reads the entry at nIndex of objXmlList instead of this
	 * list's cursor, so sortOn can compare neighbours.
	 */
	public String getValForSort(String strEntityName, int nIndex,DMSXmlList objXmlList)
	{
		String strOutput = (String)objXmlList.vctXMLList.get(nIndex);
		String strEndTagFull = "";
		String strTag = "";
		if(strOutput.equals(""))
			return "";
		else
		{		
			strTag = "<" + strEntityName.toLowerCase() + ">";
			int nStartIndex = strOutput.toLowerCase().indexOf(strTag);
			if(nStartIndex != -1)
			{
				nStartIndex = nStartIndex + strEntityName.length() + 2;
				strEndTagFull = "</" + strEntityName.toLowerCase() + ">";
				int nEndIndex = strOutput.toLowerCase().indexOf(strEndTagFull);
				if(nEndIndex != -1)
				{
					return strOutput.substring(nStartIndex, nEndIndex);
				}
				else
					return "";
			}
			else
				return "";
		}
	}

	public int getSize()
	{
		if(vctXMLList != null)
		{
			return vctXMLList.size();
		}
		else
			return 0;
	}

	/**
	 * Bubble-sorts objXmlList's entries in place and returns that same list; this list's own
	 * entries play no part. strOnKey must equal one of the six names exactly, since Vector.indexOf
	 * uses equals. Any other key yields -1, no case applies and the order stays unchanged.
	 */
	public DMSXmlList sortOn(DMSXmlList objXmlList,String strOnKey)
	{
		
		Vector vctKeyList= new Vector();
		vctKeyList.add("DocumentName");
		vctKeyList.add("CreationDateTime");
		vctKeyList.add("DocumentSize");
		vctKeyList.add("CreatedByAppName");
		vctKeyList.add("NoOfPages");
		vctKeyList.add("CheckoutStatus");
		int nKeyIndex = vctKeyList.indexOf(strOnKey);
		String strTemp = "";      
	      // Each outer pass carries the entry that sorts last among positions 0..i to position i
	      // by comparing neighbours j and j+1.
	      for (int i = objXmlList.vctXMLList.size() - 1; i > 0; --i)
	         for (int j = 0; j < i; ++j)
	    	 {
	        	// The entry at j is saved before any swap so it can be written into j+1.
	        	strTemp = (String)objXmlList.vctXMLList.get(j);
	            switch(nKeyIndex)
	            {
	            	// Name and app-name keys sort ascending by String.compareTo, which is
	            	// case-sensitive and character by character, so 10 sorts before 9.
	            	case 0:
	            	case 3:
	            		String strCurrentVal=getValForSort(strOnKey,j,objXmlList);
	            		String strNextVal=getValForSort(strOnKey,j+1,objXmlList);	            		
	            		if(strCurrentVal.compareTo(strNextVal)>0)
	            		{
	            			objXmlList.vctXMLList.set(j,objXmlList.vctXMLList.get(j+1));
	            			objXmlList.vctXMLList.set(j+1,strTemp);	
	            		} 	            		
	            		break;        
	            	case 5:            		
	            		String strCheckOutVal=getValForSort(strOnKey,j,objXmlList);
	            		String strNextCheckOutVal=getValForSort(strOnKey,j+1,objXmlList);	            		
	            		if(strCheckOutVal.compareTo(strNextCheckOutVal)>0)
	            		{
	            			objXmlList.vctXMLList.set(j,objXmlList.vctXMLList.get(j+1));
	            			objXmlList.vctXMLList.set(j+1,strTemp);	
	            		} 	            		
	            		break;
	            	// The entry at j+1 is parsed into cal and the entry at j into cal2, and a swap
	            	// happens when j+1 is later, so newer dates move forward: this key sorts
	            	// descending.
	            	case 1:
	            		// dates are read as yyyy-MM-dd HH:mm:ss(.fraction); Calendar months are zero based
	            		String strDate1=getValForSort(strOnKey, j+1, objXmlList);
	            		String strDate2=getValForSort(strOnKey, j, objXmlList);
	            		Calendar cal=Calendar.getInstance();	   
	            		// Seconds start at character 17 and may carry a fraction, so they are
	            		// parsed as a float and truncated to whole seconds.
	            		Float fSeconds1=new Float(strDate1.substring(17,strDate1.length()));
	            		Float fSeconds2=new Float(strDate2.substring(17,strDate2.length())); 
	            		cal.set(Integer.parseInt(strDate1.substring(0,4)),Integer.parseInt(strDate1.substring(5,7)) - 1, Integer.parseInt(strDate1.substring(8,10)),Integer.parseInt(strDate1.substring(11,13)),Integer.parseInt(strDate1.substring(14,16)),fSeconds1.intValue());
	            		System.out.println("date1 : "+cal.getTime().toString());
	            		Calendar cal2=Calendar.getInstance();
	            		cal2.set(Integer.parseInt(strDate2.substring(0,4)),Integer.parseInt(strDate2.substring(5,7)) - 1, Integer.parseInt(strDate2.substring(8,10)),Integer.parseInt(strDate2.substring(11,13)),Integer.parseInt(strDate2.substring(14,16)),fSeconds2.intValue());
	            		System.out.println("date2 : "+cal2.getTime().toString());	            		
	            		if(cal.getTime().after(cal2.getTime()))
	            		{
	            			objXmlList.vctXMLList.set(j,objXmlList.vctXMLList.get(j+1));
	            			objXmlList.vctXMLList.set(j+1,strTemp);
	            		}
	            		break;
	            	// Size and page-count keys are parsed as floats and sort ascending; an empty
	            	// or non-numeric value throws NumberFormatException.
	            	case 2:	            		
	            	case 4:
	            		float NextNo=Float.parseFloat(getValForSort(strOnKey, j+1, objXmlList));                         
	            		float CurrentNo=Float.parseFloat(getValForSort(strOnKey, j, objXmlList));	            		
	            		if(NextNo < CurrentNo)
	            		{
	            			objXmlList.vctXMLList.set(j,objXmlList.vctXMLList.get(j+1));
	            			objXmlList.vctXMLList.set(j+1,strTemp);
	            		}
	            		break;          
	            		
	            }                            
	         }                            
		return objXmlList;
	}

	public int getnCurrentPos() {
		return nCurrentPos;
	}

	/**
	 * Sets the cursor without a range check; getVal, createList and toString read vctXMLList at
	 * this position.
	 */
	public void setnCurrentPos(int nCurrentPos) {
		this.nCurrentPos = nCurrentPos;
	}
}
