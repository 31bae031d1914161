package com.garlevel.dmsapiSV;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/*
 * DMSXmlResponse wraps the xml response string returned to the application. It will have following methods :
 * 1. DMSXmlResponse():
 *		Default constructor. It will set strXML value to null.
 * 2. DMSXmlResponse(String strXml):
 *		This constructor receives strXml and will set it as strXML
 * 3. setXmlString(String strXml)
 *		This function will set strXML to strXml
 * 4. String getVal(String strEntityName):
 *		This function will return the data enclosed in the strEntityName tag of strXML
 * 5. DMSXmlList createList(String strEntityName, String strEndTag):
 *		This function will create a DMSXmlList of the strEndTag elements found inside the strEntityName tag of strXML
 * 6. String toString():
 *		This function will return strXML
 */

public class DMSXmlResponse
{
	public String strXML;
	public DMSXmlResponse()
	{
		strXML = null;
	}

	public DMSXmlResponse(String strXml)
	{
		strXML = strXml;
	}

	public String getXmlString()
	{
		return strXML;
	}

	public void setXmlString(String strXml)
	{
		strXML = strXml;
	}

	/**
	 * Returns the text of the first strEntityName tag, matched case-insensitively, or "" when the
	 * opening tag is absent. strXML must be non-null.
	 */
	public String getVal(String strEntityName)
	{
		String strTag = "";
		strTag = "<" + strEntityName.toLowerCase() + ">";
		int nIndex = strXML.toLowerCase().indexOf(strTag);
		if(nIndex != -1)
		{
			// Adding 2 skips "<" and ">". For "Status", content starts 8 characters after the tag.
			int nStartIndex = nIndex + strEntityName.length() + 2;
			String strEndTagFull = "</" + strEntityName.toLowerCase() + ">";			
			int nEndIndex = strXML.toLowerCase().indexOf(strEndTagFull);
			return strXML.substring(nStartIndex, nEndIndex);
		}
		else
			return "";	
	}

	/**
	 * Splits the text between the first <entity> and the next </entity> into strEndTagName items.
	 * A missing entity gives an empty list.
	 */
	public DMSXmlList createList(String strEntityName, String strEndTagName)
	{
		int nIndex = -1;
		String strTag = "";
		strTag = "<" + strEntityName.toLowerCase() + ">";
		nIndex = strXML.toLowerCase().indexOf(strTag);
		if(nIndex == -1)
			return new DMSXmlList("", strEndTagName);
		else
		{
			int nStartIndex = nIndex + strTag.length();
			String strEndTagFull = "";
			strEndTagFull = "</" + strEntityName.toLowerCase() + ">";
			int nEndIndex = strXML.toLowerCase().indexOf(strEndTagFull, nStartIndex);
			return new DMSXmlList(strXML.substring(nStartIndex, nEndIndex), strEndTagName);
		}
	}

	public String toString()
	{
		return strXML;
	}
	
	/**
	 * Appends one entry per call. Any exception while writing is swallowed, so the caller is never
	 * interrupted.
	 */
	static void dumpMemory(String strXML, String strFunc)
	{
		// append the failing tag and xml to the error log file
		try{
		FileOutputStream fOut = new FileOutputStream("C:/TEMP/ErrorLog.txt", true);
		PrintWriter pwr = new PrintWriter(fOut,true);	
		pwr.println("**********************************************");
		pwr.println("Error in tag : " + strFunc);
		pwr.println("Error in XML : " + strXML);
		pwr.close();		
		}catch(Exception e){}
	}
	
	static void addJTSLog(String strInput, String strOutput)
	{
		try{
			FileOutputStream fOut = new FileOutputStream("C:/TEMP/JTSLog.txt", true);
			PrintWriter pwr = new PrintWriter(fOut,true);
			pwr.println("**********************************************");
			pwr.println("Input XML: " + strInput);
			pwr.println("Output XML : " + strOutput);
			pwr.close();		
			}catch(Exception e){}
		
	}

}
