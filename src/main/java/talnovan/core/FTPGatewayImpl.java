/*
 * RMI gateway that starts FTP downloads on remote client agents and tracks each resulting session
 * by UUID. download looks up the agent on the destination host, asks it to fetch the file, and
 * records the returned UUID with that agent in urls. transfered, fileSize, getStatus and StopUrl
 * find the entry by UUID and forward the call to the same agent. A background thread started in
 * the constructor checks every tracked session about every five seconds. It drops sessions the
 * agent reports as not existing and sessions whose check fails with RemoteException. getFileList
 * and the FTPServerStruct overload of deleteFile talk to the FTP server directly through ftp4j.
 */
package talnovan.core;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;

public class FTPGatewayImpl extends UnicastRemoteObject implements FTPGatewayInterface
{
	private static final long serialVersionUID = 3176620495827461519L;
	
	/**
	 * Pairs a session UUID with the remote agent that owns it, so follow-up calls reach the same
	 * host that started the transfer.
	 */
	private class FTPClient
	{
		private UUID id = null;
		private FTPClientInterface client;
		
		public UUID getId() {
			return id;
		}
		public void setId(UUID id) {
			this.id = id;
		}
		public FTPClientInterface getClient() {
			return client;
		}
		public void setClient(FTPClientInterface client) {
			this.client = client;
		}
		
		public FTPClient(UUID id, FTPClientInterface client)
		{
			this.id = id;
			this.client = client;
		}
	}
		
  private int ftpclient_port = 1099;
  private String ftpclient_namelookup = "elc_ftpclient";
  /**
   * Shared between incoming RMI calls and the polling thread; the constructor wraps it with
   * Collections.synchronizedList.
   */
  private List<FTPClient> urls = null;
	
  /**
   * Renders a throwable's full stack trace as a string so it can be written through the log4j
   * logger.
   */
  private static String getStackTrace(final Throwable throwable) 
  {
     final Writer writer = new StringWriter();
     final PrintWriter printWriter = new PrintWriter(writer);
     throwable.printStackTrace(printWriter);
     return writer.toString();
  }
  	
	protected FTPGatewayImpl() throws RemoteException 
	{
          
		urls = Collections.synchronizedList(new ArrayList<FTPClient>());
		
		// Reads the properties that FTP_Gateway.main loads before constructing this object; a
		// non-numeric ftpclient-port makes Integer.valueOf throw NumberFormatException out of the
		// constructor.
		ftpclient_port = Integer.valueOf(getProperties().getProperty("ftpclient-port", "1099"));
		ftpclient_namelookup = getProperties().getProperty("ftpclient-service", "elc_ftpclient");
   
		
		new Thread(new Runnable() 
		{				
			@Override
			public void run() 
			{
				// Runs for the life of the process; an interrupt during the sleep is logged and
				// the loop continues.
				while(true)
				{
					for(int i = 0; i < urls.size(); i++)
					{
						FTPClient url = urls.get(i);
						UUID id = url.getId();
						
						try {
							if(url.getClient().getStatus(id) == FTPServerStruct.STATUS_NOT_EXIST) {
								urls.remove(url);
								// Removing the entry shifts later entries down one place, so i--
								// makes the next pass read the element that moved into slot i
								// instead of skipping it.
								i--;
								getLogger().info("Huy session " + id.toString());
							}
						} catch (RemoteException e) {
							// An agent that cannot be reached is treated like a finished session,
							// and its entry is dropped.
							urls.remove(url);
							i--; 
							getLogger().error(getStackTrace(e));
						}						
					}
					
					try {
						Thread.sleep(5000);
					} 
					catch (InterruptedException e) {
						getLogger().error(getStackTrace(e));
					}
				}
			}
		}).start();
		
	}
		
	private Logger getLogger() 
  {
    return FTP_Gateway.logger;
  }
  
  private Properties getProperties()
  {
    return FTP_Gateway.properties;
  }	
  
  /**
   * Linear scan that returns the index of the first entry whose UUID equals id, or -1, which
   * callers turn into an empty result.
   */
  private int findUrl(UUID id)
  {
	  for(int i = 0; i < urls.size(); i++) {
		  if(id.compareTo(urls.get(i).getId()) == 0)
			  return i;
	  }
	   return -1;
  }
  
	@Override
	public UUID download(FTPServerStruct src_ftpserver, String desc_host, String local_file, int timeout) 
			throws RemoteException 
	{
		FTPClientInterface client;
		try 
		{
			// The agent is expected under the same port and service name on every destination
			// host; a failed lookup returns null instead of a session id.
			client = (FTPClientInterface) Naming.lookup("//" + desc_host + ":" + ftpclient_port + "/" + ftpclient_namelookup);
		} 
		catch (Exception e) {
			getLogger().error(getStackTrace(e));
			return null;
		}
		
		getLogger().info("Dowloading file: '" + src_ftpserver.getRemote_file() + "'");
                
                // remove_after_download is forwarded as set on the struct; ContentCore builds the
                // struct without setting it, so it is false on that path.
                UUID id = client.download(src_ftpserver.getIp(), src_ftpserver.getPort(), src_ftpserver.getUsername(), src_ftpserver.getPassword(), src_ftpserver.getRemote_file(),
							local_file, src_ftpserver.remove_after_download, timeout);

		// Only a non-null id is tracked, so a null from the agent leaves nothing for the poller or
		// the lookup methods to find.
		if(id != null)
			urls.add(new FTPClient(id, client));
		return id;
	}

	@Override
	public long transfered(UUID id) throws RemoteException {
		 int pos = findUrl(id);
		  // Unknown or already purged sessions report 0 instead of throwing.
		  if(pos < 0)
			  return 0;
		  return urls.get(pos).getClient().transfered(id);
	}

	@Override
	public long fileSize(UUID id) throws RemoteException {
		 int pos = findUrl(id);
		  if(pos < 0)
			  return 0;
		  return urls.get(pos).getClient().fileSize(id);
	}

	@Override
	public FileStruct[] getFileList(FTPServerStruct src_ftpserver)
			throws RemoteException 
	{
		try 
		{
			it.sauronsoftware.ftp4j.FTPClient client = new it.sauronsoftware.ftp4j.FTPClient();
			client.connect(src_ftpserver.getIp(), src_ftpserver.getPort());
			// Null covers a failed connect, a failed login and any exception; an empty listing
			// gives an empty array instead.
			if(!client.isConnected())
				return null;
			
			client.login(src_ftpserver.getUsername(), src_ftpserver.getPassword());
			if(!client.isAuthenticated())
				return null;
		
			FTPFile[] files = client.list(src_ftpserver.getRemote_file());
			// Disconnects before building the result, because the listing is already held in
			// files.
			client.disconnect(true);
			
			final int count = files.length;
			FileStruct[] result = new FileStruct[count];
			for(int i = 0; i < count; i++) 
			{
				result[i] = new FileStruct(files[i].getName(), files[i].getType(), files[i].getSize());
			}
			
			return result;
		} 
		catch (Exception e) {
			getLogger().error(getStackTrace(e));
			return null;
		}
	}

	@Override
	public boolean StopUrl(UUID id) throws RemoteException {
		int pos = findUrl(id);
		if(pos < 0)
			return false;
		FTPClient url = urls.get(pos);
		boolean result = url.getClient().StopUrl(id);
		
		// The entry is removed whatever the agent answers, so later calls for this id treat it as
		// unknown.
		urls.remove(url);		
		return result;
	}

	@Override
	public boolean deleteFile(String desc_host, String file_path) 
			throws RemoteException 
	{
		try 
		{
			getLogger().info("delete('" + desc_host + "','" + file_path + "')");
			// Does a fresh registry lookup of the agent on desc_host and does not use any tracked
			// session.
			FTPClientInterface client = (FTPClientInterface) Naming.lookup("//" + desc_host + ":" + ftpclient_port + "/" + ftpclient_namelookup);
			return client.deleteFile(file_path);			
		} 
		catch (Exception e) {
			getLogger().error(getStackTrace(e));
			return false;
		}
	}

	@Override
	public boolean deleteFile(FTPServerStruct desc_ftpserver)
			throws RemoteException 
	{
		it.sauronsoftware.ftp4j.FTPClient client = new it.sauronsoftware.ftp4j.FTPClient();
		try 
		{
			client.connect(desc_ftpserver.getIp(), desc_ftpserver.getPort());
			if(!client.isConnected())
				return false;
			
			client.login(desc_ftpserver.getUsername(), desc_ftpserver.getPassword());
			if(!client.isAuthenticated())
				return false;
			
			// Chooses the delete by remote size: a size of 0 goes to deleteDirectory, and any
			// other size goes to deleteFile.
			if(client.fileSize(desc_ftpserver.getRemote_file()) == 0)
				client.deleteDirectory(desc_ftpserver.getRemote_file());
			else
				client.deleteFile(desc_ftpserver.getRemote_file());
			
			return true;
		} 
		catch (Exception e) {
			getLogger().error(getStackTrace(e));
			return false;
		}	
		finally {
			try {
				// Disconnect errors are swallowed so they cannot replace the true or false result
				// already chosen.
				client.disconnect(true);
			} 
			catch (Exception e) {
			}
		}
	}		
	
	@Override
	public int getStatus(UUID id) throws RemoteException {
		int pos = findUrl(id);
		// Unknown ids map to STATUS_NOT_EXIST, the same value the polling thread uses to drop a
		// session.
		if(pos < 0)
			return FTPServerStruct.STATUS_NOT_EXIST;
		return urls.get(pos).getClient().getStatus(id);
	}		
}
