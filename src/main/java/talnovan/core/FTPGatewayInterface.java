/*
 * Remote contract of the FTP gateway: download returns a session UUID that the progress, status
 * and stop methods take, while getFileList and the FTPServerStruct overload of deleteFile work
 * directly on an FTP server. Each method declares RemoteException, as RMI requires.
 */
package talnovan.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

public interface FTPGatewayInterface extends Remote
{	 
	public UUID download(FTPServerStruct src_ftpserver, String desc_host, String local_file, int timeout) throws RemoteException;
	public long transfered(UUID id) throws RemoteException;
	public long fileSize(UUID id) throws RemoteException;
	public FileStruct[] getFileList(FTPServerStruct src_ftpserver) throws RemoteException; 
	public boolean StopUrl(UUID id) throws RemoteException; 
	public boolean deleteFile(String desc_host, String file_path) throws RemoteException;
	public boolean deleteFile(FTPServerStruct desc_ftpserver) throws RemoteException;
	public int getStatus(UUID id) throws RemoteException;
}
