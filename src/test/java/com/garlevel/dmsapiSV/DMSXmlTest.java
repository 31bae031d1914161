/*
 * Tests DMSXmlResponse and DMSXmlList on a fixed response holding three Documents, each with a
 * name, date, size and two Keywords. names rewinds the list and walks it forward, collecting
 * DocumentName values, so it can be reused after earlier walks or sorts. The tests cover tag
 * lookup that ignores case, an empty string for an absent tag, nested lists, walking backward,
 * sortOn by text, date and number, and absent entities or keys.
 */
package com.garlevel.dmsapiSV;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DMSXmlTest
{
	static String doc(String strName, String strDate, String strSize)
	{
		return "<Document><DocumentName>" + strName + "</DocumentName><CreationDateTime>" + strDate
				+ "</CreationDateTime><DocumentSize>" + strSize + "</DocumentSize>"
				+ "<Keywords><Keyword>k1</Keyword><Keyword>k2</Keyword></Keywords></Document>";
	}

	/**
	 * The values are chosen so that each sort key gives a different order from the input order.
	 */
	static final String XML = "<Response><Status>0</Status><Documents>"
			+ doc("Invoice", "2026-11-02 17:45:00", "250")
			+ doc("Contract", "2025-12-31 23:59:59.750", "10")
			+ doc("Report", "2026-03-14 09:30:05", "9")
			+ "</Documents></Response>";

	static List<String> names(DMSXmlList objList)
	{
		List<String> lstNames = new ArrayList<>();
		for(objList.reInitialize(); objList.hasMoreElements(); objList.skip())
			lstNames.add(objList.getVal("DocumentName"));
		return lstNames;
	}

	static DMSXmlList documents()
	{
		return new DMSXmlResponse(XML).createList("Documents", "Document");
	}

	@Test
	void responseGetValAndCreateList()
	{
		DMSXmlResponse objResponse = new DMSXmlResponse(XML);
		assertEquals("0", objResponse.getVal("Status"));
		// Lookup ignores case: "STATUS" matches Status.
		assertEquals("0", objResponse.getVal("STATUS"));
		assertEquals("", objResponse.getVal("Error"));
		assertEquals(List.of("Invoice", "Contract", "Report"), names(objResponse.createList("Documents", "Document")));
	}

	@Test
	void listWalkedBothWays()
	{
		DMSXmlList objList = documents();
		assertEquals(3, objList.getSize());
		// A new list starts on its first element, Invoice.
		assertEquals("250", objList.getVal("documentsize"));
		DMSXmlList objKeywords = objList.createList("Keywords", "Keyword");
		assertEquals(2, objKeywords.getSize());
		// toString gives the current element's XML only, here the first Keyword.
		assertEquals("<Keyword>k1</Keyword>", objKeywords.toString());
		assertEquals(List.of("Invoice", "Contract", "Report"), names(objList));
		List<String> lstBack = new ArrayList<>();
		// reInitialize(false) starts at the last element for a backward walk.
		for(objList.reInitialize(false); objList.hasMoreElements(false); objList.skip(false))
			lstBack.add(objList.getVal("DocumentName"));
		assertEquals(List.of("Report", "Contract", "Invoice"), lstBack);
	}

	@Test
	void sortOnNameDateAndSize()
	{
		DMSXmlList objList = documents();
		assertEquals(List.of("Contract", "Invoice", "Report"), names(objList.sortOn(objList, "DocumentName")));
		// Dates sort newest first: 2026-11-02, then 2026-03-14, then 2025-12-31.
		assertEquals(List.of("Invoice", "Report", "Contract"), names(objList.sortOn(objList, "CreationDateTime")));
		// Sizes compare as numbers, 9 < 10 < 250; as text, "10" < "250" < "9" would give Contract,
		// Invoice, Report.
		assertEquals(List.of("Report", "Contract", "Invoice"), names(objList.sortOn(objList, "DocumentSize")));
	}

	@Test
	void missingEntityAndUnknownSortKey()
	{
		assertEquals(0, new DMSXmlResponse(XML).createList("Folders", "Folder").getSize());
		assertEquals(0, documents().createList("Folders", "Folder").getSize());
		DMSXmlList objList = documents();
		// An unknown key leaves the input order as it was.
		assertEquals(List.of("Invoice", "Contract", "Report"), names(objList.sortOn(objList, "Title")));
	}
}
