/*
 * Remote contract of the download agent: download returns a UUID that later calls use to read
 * progress, size and status or to stop the transfer. deleteFile removes a file on the agent's own
 * disk.
 */
package talnovan.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

public interface FTPClientInterface extends Remote
{
	public UUID download(String ip, int port, String username, String password, String remote_file,
			String local_file, boolean remove_after_download, int timeout) throws RemoteException;
	public long transfered(UUID id) throws RemoteException;
	public long fileSize(UUID id) throws RemoteException;
	public boolean StopUrl(UUID id) throws RemoteException;
	public boolean deleteFile(String file_path) throws RemoteException;
	public int getStatus(UUID id) throws RemoteException;
}
