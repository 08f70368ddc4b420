// Stand-in for ftp4j's FTPDataTransferListener (it.sauronsoftware.ftp4j), which no registry serves:
// told by FTPClient.download how the transfer goes.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener
{
	public void started();
	public void transferred(int length);
	public void completed();
	public void aborted();
	public void failed();
}
