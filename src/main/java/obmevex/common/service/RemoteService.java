/*
 * Sends one request to the server set in ObmevexContext over a new TCP connection, opening and
 * closing a socket for every call. The request is JSON-like text ended by the byte 4. Call reads
 * the reply as a string up to a trailing byte 4, while CallData reads raw bytes until the server
 * closes the connection. The three-argument overloads wrap a body with package, service, device
 * and session fields from the current context, then delegate to the one-argument versions.
 */
package obmevex.common.service;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import obmevex.common.ObmevexContext;

public class RemoteService {	
	/**
	 * Read timeout in milliseconds, applied after the request is sent; the default 1000*60*3 is
	 * 180000 ms, three minutes.
	 */
	int mTimeout = 1000*60*3;
	
	public RemoteService() {
		
	}
	
	public RemoteService(int pTimeout) {
		mTimeout=pTimeout;
	}
	
	
	
	/**
	 * Returns an empty string when no connection can be made or a socket option fails. Returns
	 * null when TcpFunc.Receive gets an empty reply or a read error, so callers must handle both.
	 */
	public String Call(String jsonRequest){		
		String result = "";
		Socket client = null;
		try {
			//1.联接服务器
			client = TcpFunc.Connect();
			if (client != null) {
				//2.发送请求
				jsonRequest += ((char)4);
				
				TcpFunc.Send(client, jsonRequest);
				
				// Set only after sending, so the timeout governs the wait for the reply, not the
				// write.
				client.setSoTimeout(mTimeout);
				
				//3.读取返回
				result = TcpFunc.Receive(client);
				return result;
			}
			return "";
		}catch (SocketException e) {
			e.printStackTrace();
			return "";
		}finally{
			//关闭连接
			if (client != null) {
				try {
					// Input and output are shut down before close; an IOException here is only
					// printed, so a close failure never replaces the return value, and a shutdown
					// that fails on a connection the server already closed still closes the socket.
					client.shutdownInput();	
					client.shutdownOutput();
					client.close();
				} catch (IOException e) {	
					e.printStackTrace();
					try {
						client.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}
	
	public String Call(String PackageName,String	ServiceName,String jsonRequestBody){
		ObmevexContext	appContext	=	ObmevexContext.getcurrentContext();
		// jsonRequestBody is inserted unquoted as DataValue, so it must already be JSON text such
		// as {SessionID:"x"}. The context values are placed inside quotes as they are.
		String jsonRequest = String.format("{RequstType:\"callservice\",PackageName:\"%1$s\",ServiceName:\"%2$s\",DataValue:%3$s,DeviceID:\"%4$s\",UserLoginID:\"%5$s\",PosSiteID:\"%6$s\",PosSiteName:\"%7$s\",DeviceType:\"%8$s\",SessionID:\"%9$s\",DbID:\"%10$s\",SoftVersion:\"%11$s\"}",
										PackageName,
										ServiceName,
										jsonRequestBody,
										appContext.getDeviceID(),
										appContext.getUserLoginID(),
										appContext.getPosSiteID(),
										appContext.getPosSiteName(),
										ObmevexContext.DeviceType,
										appContext.getServerSessionID(),
										appContext.getDbID(),
										appContext.getSoftVersion());
		
		return Call(jsonRequest);
	}
	
	/**
	 * Unlike Call, reads the reply until the server closes the connection, not up to a marker.
	 * Returns null on no connection, a socket error or an empty reply.
	 */
	public byte[] CallData(String jsonRequest)
	{
		byte[] result = null;
		Socket client = null;
		try {
			//1.联接服务器
			client = TcpFunc.Connect();
			if (client != null) {
				//2.发送请求
				jsonRequest += ((char)4);
				
				TcpFunc.Send(client, jsonRequest);
				
				client.setSoTimeout(mTimeout);
				
				//3.读取返回
				result = TcpFunc.ReceiveData(client);
				return result;
			}
			return null;
		}catch (SocketException e) {
			e.printStackTrace();
			return null;
		}finally{
			//关闭连接
			if (client != null) {
				try {
					client.shutdownInput();
					client.shutdownOutput();
					client.close();
				} catch (IOException e) {	
					e.printStackTrace();
					try {
						client.close();
					} catch (IOException e1) {
					}
				}
			}
		}
	}
	
	public byte[] CallData(String PackageName,String	ServiceName,String jsonRequestBody){
		ObmevexContext	appContext	=	ObmevexContext.getcurrentContext();
		// Same envelope as the string overload, but with request type calldataservice and without
		// SessionID and SoftVersion.
		String jsonRequest = String.format("{RequstType:\"calldataservice\",PackageName:\"%1$s\",ServiceName:\"%2$s\",DataValue:%3$s,DeviceID:\"%4$s\",UserLoginID:\"%5$s\",PosSiteID:\"%6$s\",PosSiteName:\"%7$s\",DeviceType:\"%8$s\",DbID:\"%9$s\"}",
										PackageName,
										ServiceName,
										jsonRequestBody,
										appContext.getDeviceID(),
										appContext.getUserLoginID(),
										appContext.getPosSiteID(),
										appContext.getPosSiteName(),
										ObmevexContext.DeviceType,
										appContext.getDbID());	
		return CallData(jsonRequest);
	}
	
}
