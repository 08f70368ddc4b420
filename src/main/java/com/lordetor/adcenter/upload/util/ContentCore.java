/*
 * Client-side wrapper that looks up a remote FTP gateway over RMI and forwards transfer requests
 * to it. The constructor must bind ftpgw before any other method is called. If the lookup fails,
 * the exception is only printed, so ftpgw stays null and every later call throws
 * NullPointerException. download parses a tagged parameter string into FTP server fields, builds
 * an FTPServerStruct and returns the session UUID the gateway issues. transfered and fileSize take
 * that UUID to report progress.
 */
package com.lordetor.adcenter.upload.util;

import talnovan.core.FTPGatewayInterface;
import talnovan.core.FTPServerStruct;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ContentCore {
	
	public FTPGatewayInterface ftpgw;
	
	private static Logger log = Logger.getLogger(ContentCore.class);

	//ket noi toi FTP gateway qua RMI
	public ContentCore(String hostname_rmi, int port_rmi, String ServiceName )	
	{
		try {
			System.out.println("rmi://" + hostname_rmi + ":" + port_rmi + "/" + ServiceName);
			ftpgw = (FTPGatewayInterface) Naming.lookup("rmi://" + hostname_rmi + ":" + port_rmi + "/" + ServiceName);
		}
		catch (Exception ex) {
			ex.printStackTrace();				
		}		
	}
	
	public UUID download(String xmlparamter) throws RemoteException
	{
		// Replaces the text between the serverpassftp opening and closing tags with *** before
		// printing; (?s) lets the lazy .*? match across line breaks, so a value spanning lines is
		// still hidden.
		System.out.println("CoreUpload: " +  xmlparamter.replaceAll("(?s)(<" + SQL.serverpassftp + ">).*?(</" + SQL.serverpassftp + ">)", "$1***$2"));
		// new Integer throws NumberFormatException if the extracted timeout text is not a decimal
		// integer, and this happens before any remote call is made.
		int timeout = new Integer(DateHelper.utilStringXml(xmlparamter, SQL.timeout));
		
		String  serverhostftp = DateHelper.utilStringXml(xmlparamter, SQL.serverhostftp);
		int   serverportftp = new Integer(DateHelper.utilStringXml(xmlparamter, SQL.serverportftp));
		String  serveruserftp = DateHelper.utilStringXml(xmlparamter, SQL.serveruserftp);
		String  serverpassftp = DateHelper.utilStringXml(xmlparamter, SQL.serverpassftp);
		String  srcfile = DateHelper.utilStringXml(xmlparamter, SQL.srcfile);
		
		String desc_host = DateHelper.utilStringXml(xmlparamter, SQL.desc_host);
		String local_file = DateHelper.utilStringXml(xmlparamter, SQL.local_file);

		System.out.println("Connect: " +  serverhostftp + ","+ serverportftp +","+ serveruserftp + ",***," + srcfile);
                
                FTPServerStruct ftpserverstruct =
				new FTPServerStruct(serverhostftp, serverportftp, serveruserftp, serverpassftp, srcfile );
                return ftpgw.download(ftpserverstruct, desc_host, local_file, timeout);
	}
	
	public long transfered(UUID sesionid) throws RemoteException
	{
		return ftpgw.transfered(sesionid);
	}	 

	public long fileSize(UUID sesionid) throws RemoteException
	{
		return ftpgw.fileSize(sesionid);
	}	 	 
 

	public boolean deleteFile(String desc_host, String file_path) throws RemoteException
	{
		 return ftpgw.deleteFile(desc_host, file_path); 
	}	 
	
}
