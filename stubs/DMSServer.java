/*
 * Stand-in for the DMS server, which cannot be had here; it is not the real server.
 * It listens on loopback at the port given, takes one connection after another, and answers each
 * request framed as DMSCallBroker writes it (a 4-byte big-endian length, then the payload) by
 * sending the same bytes back, framed the same way, until the client closes the connection.
 * Start it with: java stubs/DMSServer.java PORT
 */

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DMSServer
{
	public static void main(String[] args) throws IOException
	{
		int nPort = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
		System.out.println("DMS server stand-in listening on " + server.getInetAddress().getHostAddress() + ":" + nPort);
		while(true)
		{
			Socket soc = server.accept();
			try
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(soc.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
				while(true)
				{
					byte arrRequest[] = new byte[in.readInt()];
					in.readFully(arrRequest);
					out.writeInt(arrRequest.length);
					out.write(arrRequest);
					out.flush();
				}
			}
			catch(EOFException e)
			{
				// the client closed the connection
			}
			catch(IOException e)
			{
				System.out.println("Connection failed: " + e);
			}
			finally
			{
				soc.close();
			}
		}
	}
}
