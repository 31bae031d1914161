/*
 * Sends one length-prefixed request over a TCP socket and returns the length-prefixed reply. Every
 * public execute overload funnels into one of two readWriteObject methods. Each writes a
 * big-endian 4-byte length plus the payload and flushes, then hands the input stream to
 * readMessage to read exactly that many reply bytes. Overloads given a host and port open a socket
 * for that one call and close it in finally, while overloads given a Socket leave it open for the
 * caller. When the log flag equals 1 and the exchange succeeded, the request text is appended to
 * inputxml.log through generateLog.
 */
package com.garlevel.dmsapiSV;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

/*
 * DMSCallBroker is used for communication between application server and DMS server over TCP/IP socket.
 * Each request is written as a 4-byte length followed by the payload, and the response is read back the same way.
 * The execute() overloads receive either a request string or a byte array, and either a server address and port
 * (a socket is opened and closed for the call) or an already connected socket object.
 * String requests are encoded with 8859_1 unless an encoding is passed.
 * When the logging flag is 1 the request is appended to inputxml.log.
 * generateLog(String strLogFile, String strLog) appends strLog to the strLogFile file.
 */

public class DMSCallBroker
{
    /**
     * Uses ISO-8859-1 both ways. Any flag other than 1 skips logging, and an exception from the
     * exchange propagates before the log step, so a failed request is not logged.
     */
    public static String execute(String strInput, String strServer,
			int nPort, int nLogFlag) throws IOException
	{

		// The socket connects outside the try, so a connection failure throws before there is
		// anything to close.
		Socket soc = new Socket(strServer, nPort);
		String strOutput;
		try
		{
			strOutput = readWriteObject(strInput, soc, "8859_1");
		}
		finally
		{
			soc.close();
		}
		if(nLogFlag == 1)
			generateLog("inputxml.log", strInput + "\r\n\r\n");
		return strOutput;
	}

	/**
	 * Same as the overload above, but the caller's charset name is used to encode the request and
	 * decode the reply; an unknown name raises UnsupportedEncodingException, which is an
	 * IOException.
	 */
	public static String execute(String strInput, String strServer,
			int nPort,String strEncoding, int nLogFlag) throws IOException
	{
		Socket soc = new Socket(strServer, nPort);
		String strOutput;
		try
		{
			strOutput = readWriteObject(strInput, soc, strEncoding);
		}
		finally
		{
			soc.close();
		}
		if(nLogFlag == 1)
			generateLog("inputxml.log", strInput + "\r\n\r\n");
		return strOutput;
	}

	/**
	 * Byte variant: the payload is sent unchanged, and the encoding only turns the request into
	 * text for the log.
	 */
	public static byte[] execute(byte[] arrInputBytes, String strServer,
			int nPort, int nLogFlag) throws IOException
	{
		Socket soc = new Socket(strServer, nPort);
		byte arrOutputbytes[];
		try
		{
			arrOutputbytes = readWriteObject(arrInputBytes, soc, "8859_1");
		}
		finally
		{
			soc.close();
		}
		if(nLogFlag == 1)
			generateLog("inputxml.log", new String(arrInputBytes, "8859_1") + "\r\n\r\n");
		return arrOutputbytes;
	}

	public static byte[] execute(byte[] arrInputBytes, String strServer,
			int nPort, String strEncoding, int nLogFlag) throws IOException
	{
		Socket soc = new Socket(strServer, nPort);
		byte arrOutputbytes[];
		try
		{
			arrOutputbytes = readWriteObject(arrInputBytes, soc, strEncoding);
		}
		finally
		{
			soc.close();
		}
		if(nLogFlag == 1)
			generateLog("inputxml.log", new String(arrInputBytes, strEncoding) + "\r\n\r\n");
		return arrOutputbytes;
	}

	/**
	 * The caller owns this socket; it is neither opened nor closed here, so calls can reuse one
	 * connection in sequence.
	 */
	public static byte[] execute(byte[] arrInputBytes, Socket obj, int nLogFlag)
			throws IOException
	{
		byte arrOutputbytes[] = readWriteObject(arrInputBytes, obj, "8859_1");
		if(nLogFlag == 1)
			generateLog("inputxml.log", new String(arrInputBytes, "8859_1") + "\r\n\r\n");
		return arrOutputbytes;
	}

	public static byte[] execute(byte arrInputBytes[], Socket obj,
			String strEncoding, int nLogFlag) throws IOException
	{
		byte arrOutputbytes[] = readWriteObject(arrInputBytes, obj, strEncoding);
		if(nLogFlag == 1)
			generateLog("inputxml.log", new String(arrInputBytes, strEncoding) + "\r\n\r\n");
		return arrOutputbytes;
	}

	public static String execute(String strInput, Socket obj, int nLogFlag)
			throws IOException
	{
		String strOutput = readWriteObject(strInput, obj, "8859_1");
		if(nLogFlag == 1)
			generateLog("inputxml.log", strInput + "\r\n\r\n");
		return strOutput;
	}

	public static String execute(String strInput, Socket obj,
			String strEncoding, int nLogFlag) throws IOException
	{
		String strOutput = readWriteObject(strInput, obj, strEncoding);
		if(nLogFlag == 1)
			generateLog("inputxml.log", strInput + "\r\n\r\n");
		return strOutput;
	}

	/**
	 * Encodes the request, frames it with its byte count and decodes the reply with the same
	 * charset; 10 characters in ISO-8859-1 go out as the bytes 00 00 00 0A followed by 10 payload
	 * bytes.
	 */
	private static String readWriteObject(String strInput, Socket obj,
			String strEncoding) throws IOException
	{
		String strOutput = new String(new byte[0], strEncoding);
		// The wrapping streams are never closed, because closing a socket's stream closes the
		// socket, which the Socket-taking overloads must keep open.
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(obj
				.getOutputStream()));
		DataInputStream in = new DataInputStream(new BufferedInputStream(obj
				.getInputStream()));
		byte inputMsg[] = strInput.getBytes(strEncoding);
		int input_len = inputMsg.length;
		out.writeInt(input_len);
		out.write(inputMsg, 0, input_len);
		// Without this flush the buffered frame could stay in memory while readMessage blocks
		// waiting for a reply.
		out.flush();
		inputMsg = null;
		input_len = 0;
		byte outputMsg[] = readMessage(in);
		strOutput = new String(outputMsg, strEncoding);
		outputMsg = null;
		return strOutput;
	}
	
	private static byte[] readWriteObject(byte arrInputBytes[], Socket obj,
			String strEncoding) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(obj
				.getOutputStream()));
		DataInputStream in = new DataInputStream(new BufferedInputStream(obj
				.getInputStream()));
		out.writeInt(arrInputBytes.length);
		out.write(arrInputBytes, 0, arrInputBytes.length);
		out.flush();
		arrInputBytes = null;
		return readMessage(in);
	}

	/**
	 * Reads one reply frame: a 4-byte length, then exactly that many bytes in chunks of at most
	 * 8192. A 20000-byte reply needs at least three reads (8192, 8192, 3616), and a zero length
	 * returns an empty array without reading.
	 */
	private static byte[] readMessage(DataInputStream in) throws IOException
	{
		int nLength = in.readInt();
		if(nLength < 0)
			throw new IOException("Invalid response length: " + nLength);
		// Capping the initial capacity keeps a large advertised length from allocating its full
		// size before any data arrives.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(nLength, 8192));
		byte buf[] = new byte[8192];
		int nRemaining = nLength;
		while(nRemaining > 0)
		{
			// read may return fewer bytes than asked, so the loop counts down what is still owed.
			int nRead = in.read(buf, 0, Math.min(buf.length, nRemaining));
			// A stream that ends before the promised length raises EOFException instead of
			// returning a short reply.
			if(nRead == -1)
				throw new EOFException();
			bos.write(buf, 0, nRead);
			nRemaining -= nRead;
		}
		return bos.toByteArray();
	}


	/**
	 * Appends by seeking to the file's current end, creating the file if absent. The bytes use the
	 * platform default charset, and IO errors are swallowed so logging cannot fail a broker call.
	 */
	private static void generateLog(String strLogFile, String strLog)
	{
		RandomAccessFile file = null;
		try {
			File f = new File(strLogFile);
			file = new RandomAccessFile(f, "rw");
			file.seek(file.length());					
			file.write(strLog.getBytes());			
			file.close();				
		}
		catch (IOException e) {
		}
		finally
		{
			try{
				if(file!=null){
					file.close();
					file = null;
				}
			}catch(Exception e){}
		}
				
	}
}
