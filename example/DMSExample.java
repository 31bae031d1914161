/*
 * Plays the application server's part: sends the request in FILE to the DMS server at HOST:PORT,
 * prints the reply's Status, sorts its documents on KEY and prints their names both ways.
 * Run: java -cp target/classes example/DMSExample.java HOST PORT FILE KEY
 */

import com.garlevel.dmsapiSV.DMSCallBroker;
import com.garlevel.dmsapiSV.DMSXmlList;
import com.garlevel.dmsapiSV.DMSXmlResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DMSExample
{
	public static void main(String[] args) throws Exception
	{
		String strInput = new String(Files.readAllBytes(Path.of(args[2])), StandardCharsets.ISO_8859_1);
		String strOutput = DMSCallBroker.execute(strInput, args[0], Integer.parseInt(args[1]), 0);
		DMSXmlResponse objResponse = new DMSXmlResponse(strOutput);
		System.out.println("Status: " + objResponse.getVal("Status"));
		DMSXmlList objList = objResponse.createList("Documents", "Document");
		objList.sortOn(objList, args[3]);
		System.out.println("Sorted on " + args[3] + ":");
		while(objList.hasMoreElements())
		{
			System.out.println("  " + objList.getVal("DocumentName"));
			objList.skip();
		}
		System.out.println("Last to first:");
		objList.reInitialize(false);
		while(objList.hasMoreElements(false))
		{
			System.out.println("  " + objList.getVal("DocumentName"));
			objList.skip(false);
		}
	}
}
