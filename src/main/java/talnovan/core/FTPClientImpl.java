/*
 * Runs FTP downloads for remote callers over RMI, writing each file only inside one local folder.
 * Each download call creates a Session, registers it under a fresh UUID and starts a thread that
 * connects, downloads and optionally deletes the remote file. While that thread runs, the
 * Session's listener callbacks update byte count and status. The other remote methods look the
 * Session up by UUID to report progress, size and status, or to abort the transfer.
 */
package talnovan.core;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class FTPClientImpl extends UnicastRemoteObject implements FTPClientInterface
{
	private static final long serialVersionUID = -6093258014715542937L;
	
	/**
	 * One per download. Only the download thread writes these fields, while RMI threads read them,
	 * hence volatile.
	 */
	private class Session implements FTPDataTransferListener
	{
		private FTPClient client = new FTPClient();
		/**
		 * Starts as transferring, so a status query made before the thread has even connected
		 * already reports a running transfer.
		 */
		private volatile int status = FTPServerStruct.STATUS_TRANSFERING;
		private volatile long transfered = 0;
		private volatile long fileSize = 0;
		
		public void started() {
		}
		public void transferred(int length) {
			// Accumulates chunk lengths: two 8192-byte reads give 16384.
			transfered += length;
		}
		public void completed() {
			status = FTPServerStruct.STATUS_COMPLETED;
		}
		public void aborted() {
			// Uses NOT_COMPLETED if any byte arrived and NONE otherwise; a missing remote file
			// fails before any byte, so it ends as NONE.
			status = transfered > 0 ? FTPServerStruct.STATUS_NOT_COMPLETED : FTPServerStruct.STATUS_NONE;
		}
		public void failed() {
			aborted();
		}
	}
	
	/**
	 * Concurrent because RMI calls and download threads reach it from different threads.
	 */
	private Map<UUID, Session> sessions = new ConcurrentHashMap<UUID, Session>();
	private final Path folder;
	
	protected FTPClientImpl(String folder) throws RemoteException 
	{
		// Kept absolute and normalized so that the startsWith test in inFolder compares clean
		// paths.
		this.folder = Paths.get(folder).toAbsolutePath().normalize();
	}
	
	// the local file, or null when it lies outside the agent's folder
	private File inFolder(String path)
	{
		// An absolute argument replaces the folder and normalize folds "..": with folder /data,
		// "../etc/x" becomes /etc/x and is refused.
		Path file = folder.resolve(path).normalize();
		return file.startsWith(folder) ? file.toFile() : null;
	}
	
	private Logger getLogger() 
	{
		return FTP_Gateway.logger;
	}
	
	@Override
	public UUID download(final String ip, final int port, final String username, final String password, final String remote_file,
			final String local_file, final boolean remove_after_download, final int timeout) throws RemoteException 
	{
		// A refused path returns null before any session or thread exists.
		final File file = inFolder(local_file);
		if(file == null)
			return null;
		final UUID id = UUID.randomUUID();
		final Session session = new Session();
		// Registered before the thread starts, so polling with the returned id always finds the
		// session.
		sessions.put(id, session);
		getLogger().info("Session " + id.toString() + ": '" + remote_file + "' -> '" + local_file + "'");
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				FTPClient client = session.client;
				try 
				{
					client.getConnector().setConnectionTimeout(timeout);
					client.connect(ip, port);
					client.login(username, password);
					// If SIZE is refused, the exception path marks the session failed with no
					// bytes, giving NONE.
					session.fileSize = client.fileSize(remote_file);
					client.download(remote_file, file, session);
					// Reached only after download returned normally, so a failed transfer never
					// deletes the remote file.
					if(remove_after_download)
						client.deleteFile(remote_file);
					client.disconnect(true);
					getLogger().info("Session " + id.toString() + " completed");
				} 
				catch (Exception e) {
					getLogger().error("Session " + id.toString(), e);
					// Keeps a status the listener already set, such as COMPLETED when only the
					// later delete or disconnect threw.
					if(session.status == FTPServerStruct.STATUS_TRANSFERING)
						session.failed();
					try {
						// No QUIT is sent, and any error here is ignored.
						client.disconnect(false);
					} 
					catch (Exception ex) {
					}
				}
			}
		}).start();
		return id;
	}
	
	@Override
	public long transfered(UUID id) throws RemoteException {
		Session session = sessions.get(id);
		// An unknown id reads as 0, the same as a transfer with no bytes yet.
		return session == null ? 0 : session.transfered;
	}
	
	@Override
	public long fileSize(UUID id) throws RemoteException {
		Session session = sessions.get(id);
		return session == null ? 0 : session.fileSize;
	}
	
	@Override
	public boolean StopUrl(UUID id) throws RemoteException {
		Session session = sessions.get(id);
		if(session == null)
			return false;
		try {
			// The status change comes later from the download thread via the listener. True is
			// returned even if the abort threw, as long as the session exists.
			session.client.abortCurrentDataTransfer(true);
		} 
		catch (Exception e) {
			getLogger().error("Stop session " + id.toString(), e);
		}
		return true;
	}
	
	@Override
	public boolean deleteFile(String file_path) throws RemoteException {
		File file = inFolder(file_path);
		// A path outside the folder gives false without touching the disk.
		boolean result = file != null && file.delete();
		getLogger().info("delete('" + file_path + "'): " + result);
		return result;
	}
	
	@Override
	public int getStatus(UUID id) throws RemoteException {
		Session session = sessions.get(id);
		return session == null ? FTPServerStruct.STATUS_NOT_EXIST : session.status;
	}
}
