/*
 * Tests DMSCallBroker.execute against in-process loopback servers that use the framing
 * DataOutputStream gives: a 4-byte big-endian length, then the payload. serve runs one handler per
 * accepted connection on a daemon thread and keeps the ServerSocket in a field, so tearDown can
 * close it, which ends the accept loop, and can delete the request log. The tests cover the string
 * and byte overloads, with and without a charset name, repeated calls over a socket the caller
 * owns, the logging flag passed last, and malformed replies.
 */
package com.garlevel.dmsapiSV;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DMSCallBrokerTest
{
	interface Handler
	{
		void handle(DataInputStream in, DataOutputStream out) throws IOException;
	}

	static final String HOST = "127.0.0.1";
	static final Path LOG = Path.of("inputxml.log");
	/**
	 * Holds only the latest server; replyFramingErrors calls serve three times, so it closes the
	 * earlier servers itself.
	 */
	ServerSocket server;

	/** Serves each connection on loopback with objHandler, one after another, and returns the port. */
	int serve(Handler objHandler) throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back on return.
		ServerSocket objServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		server = objServer;
		Thread thread = new Thread(() -> {
			while(true)
			{
				try(Socket soc = objServer.accept())
				{
					objHandler.handle(new DataInputStream(soc.getInputStream()), new DataOutputStream(soc.getOutputStream()));
				}
				catch(IOException e)
				{
					// A handler that throws, for example when the client closes, ends only that
					// connection; once the server is closed, accept throws too and the thread
					// stops.
					if(objServer.isClosed())
						return;
				}
			}
		});
		// As a daemon, a thread still blocked in accept cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	/** Answers each framed request with the same bytes, framed the same way, until the client closes. */
	int serveEcho() throws IOException
	{
		return serve((in, out) -> {
			// Ends only when readInt hits end of stream and throws, which serve catches.
			while(true)
			{
				byte arrRequest[] = new byte[in.readInt()];
				in.readFully(arrRequest);
				out.writeInt(arrRequest.length);
				out.write(arrRequest);
				out.flush();
			}
		});
	}

	@AfterEach
	void tearDown() throws IOException
	{
		if(server != null)
			server.close();
		Files.deleteIfExists(LOG);
	}

	@Test
	void stringRequestToHostAndPort() throws IOException
	{
		int nPort = serveEcho();
		assertEquals("<Status>0</Status>", DMSCallBroker.execute("<Status>0</Status>", HOST, nPort, 0));
		// With the "UTF-8" overload, non-ASCII text must come back unchanged.
		assertEquals("<Name>Grüße €</Name>", DMSCallBroker.execute("<Name>Grüße €</Name>", HOST, nPort, "UTF-8", 0));
	}

	@Test
	void byteRequestToHostAndPort() throws IOException
	{
		int nPort = serveEcho();
		byte arrRequest[] = "<Name>Grüße €</Name>".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(arrRequest, DMSCallBroker.execute(arrRequest, HOST, nPort, 0));
		assertArrayEquals(arrRequest, DMSCallBroker.execute(arrRequest, HOST, nPort, "UTF-8", 0));
	}

	@Test
	void severalRequestsOverOneSocket() throws IOException
	{
		int nPort = serveEcho();
		// Four calls share this one connection, so execute must leave the socket open and usable.
		try(Socket soc = new Socket(HOST, nPort))
		{
			assertEquals("<A>1</A>", DMSCallBroker.execute("<A>1</A>", soc, 0));
			assertArrayEquals("<B>2</B>".getBytes(), DMSCallBroker.execute("<B>2</B>".getBytes(), soc, 0));
			assertEquals("<C>ü</C>", DMSCallBroker.execute("<C>ü</C>", soc, "UTF-8", 0));
			assertArrayEquals("<D>4</D>".getBytes(), DMSCallBroker.execute("<D>4</D>".getBytes(), soc, "UTF-8", 0));
		}
	}

	@Test
	void loggingFlagAppendsRequest() throws IOException
	{
		int nPort = serveEcho();
		Files.deleteIfExists(LOG);
		DMSCallBroker.execute("<Off>0</Off>", HOST, nPort, 0);
		// Flag 0 writes no log at all.
		assertFalse(Files.exists(LOG));
		DMSCallBroker.execute("<Str>1</Str>", HOST, nPort, 1);
		DMSCallBroker.execute("<Bytes>2</Bytes>".getBytes(), HOST, nPort, 1);
		try(Socket soc = new Socket(HOST, nPort))
		{
			DMSCallBroker.execute("<Sock>3</Sock>".getBytes(), soc, "UTF-8", 1);
		}
		// Each logged request is followed by two CRLF pairs, in call order, whichever overload was
		// used.
		assertEquals("<Str>1</Str>\r\n\r\n<Bytes>2</Bytes>\r\n\r\n<Sock>3</Sock>\r\n\r\n", Files.readString(LOG));
	}

	@Test
	void replyFramingErrors() throws IOException
	{
		// a reply longer than the 8192-byte read buffer is read whole
		String strLong = "x".repeat(20000);
		assertEquals(strLong, DMSCallBroker.execute(strLong, HOST, serveEcho(), 0));
		server.close();

		int nPort = serve((in, out) -> {
			in.readFully(new byte[in.readInt()]);
			// A negative length must be rejected with an IOException, not used to size a buffer.
			out.writeInt(-1);
		});
		IOException e = assertThrows(IOException.class, () -> DMSCallBroker.execute("<A/>", HOST, nPort, 0));
		assertTrue(e.getMessage().contains("Invalid response length"));
		server.close();

		int nShortPort = serve((in, out) -> {
			in.readFully(new byte[in.readInt()]);
			// Announces 10 bytes but sends 3 and closes, so reading must fail with EOFException
			// rather than return short data.
			out.writeInt(10);
			out.write("abc".getBytes());
		});
		assertThrows(EOFException.class, () -> DMSCallBroker.execute("<A/>", HOST, nShortPort, 0));
	}
}
