// Stand-in for ftp4j's FTPClient (it.sauronsoftware.ftp4j), which no registry serves.
// Holds only the members this project calls and hands the work on to commons-net,
// in passive mode with binary type. A refused command throws an IOException.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient
{
	private org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private FTPConnector connector = new FTPConnector();
	private boolean authenticated = false;
	private volatile InputStream data = null;
	private volatile boolean aborted = false;

	/**
	 * A refused command surfaces here as an IOException carrying the reply text; ftp4j itself
	 * throws its FTPException, which is not an IOException.
	 */
	private void check(boolean accepted) throws IOException
	{
		if(!accepted)
			throw new IOException(client.getReplyString());
	}

	public FTPConnector getConnector() {
		return connector;
	}

	public void connect(String host, int port) throws IOException
	{
		client.setConnectTimeout(connector.connectionTimeout * 1000);
		client.connect(host, port);
		if(!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			check(false);
		}
		client.enterLocalPassiveMode();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void login(String user, String password) throws IOException
	{
		check(client.login(user, password));
		check(client.setFileType(FTP.BINARY_FILE_TYPE));
		authenticated = true;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public FTPFile[] list(String path) throws IOException
	{
		org.apache.commons.net.ftp.FTPFile[] files = client.listFiles(path);
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
		FTPFile[] result = new FTPFile[files.length];
		for(int i = 0; i < files.length; i++)
			result[i] = new FTPFile(files[i]);
		return result;
	}

	public long fileSize(String path) throws IOException
	{
		String size = client.getSize(path);
		check(size != null);
		return Long.parseLong(size.trim());
	}

	public void deleteFile(String path) throws IOException {
		check(client.deleteFile(path));
	}

	public void deleteDirectory(String path) throws IOException {
		check(client.removeDirectory(path));
	}

	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException
	{
		aborted = false;
		data = client.retrieveFileStream(remoteFileName);
		check(data != null);
		listener.started();
		try
		{
			try (InputStream in = data; OutputStream out = new FileOutputStream(localFile)) {
				byte[] buffer = new byte[8192];
				for(int length; (length = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, length);
					listener.transferred(length);
				}
			}
			// An aborted transfer ends in a plain IOException here, where ftp4j throws its
			// FTPAbortedException.
			if(aborted)
				throw new IOException("Transfer aborted");
			check(client.completePendingCommand());
		}
		catch(IOException e) {
			if(aborted)
				listener.aborted();
			else
				listener.failed();
			throw e;
		}
		finally {
			data = null;
		}
		listener.completed();
	}

	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException
	{
		InputStream in = data;
		if(in == null)
			return;
		aborted = true;
		in.close();
		if(sendAborCommand)
			client.abort();
	}

	public void disconnect(boolean sendQuit) throws IOException
	{
		if(sendQuit)
			client.logout();
		client.disconnect();
		authenticated = false;
	}
}
