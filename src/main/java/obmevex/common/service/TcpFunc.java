/*
 * Static TCP helpers shared by RemoteService and NotifyListener. They open a socket to the server
 * address held in ObmevexContext, write a UTF-8 message, and read a reply either up to the byte-4
 * end marker or until the stream closes. Connect and read failures come back as null; write
 * failures are only printed.
 */
package obmevex.common.service;

import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import obmevex.common.ObmevexContext;

public class TcpFunc {
	
	//连接
    public static Socket Connect()
    {
        Socket connection = null;
    	ObmevexContext objObmevexContext=ObmevexContext.getcurrentContext();
        try
        {  
            connection = new Socket();
            SocketAddress psa = new InetSocketAddress(objObmevexContext.getServerIp(),objObmevexContext.getServerPort());
            // Waits at most 5000 ms for the connection. Any failure, including an unresolvable
            // address, falls to the catch and yields null.
            connection.connect(psa, 5000);
        }
        catch(Exception e)
        {
			try {
				// Toast needs a Looper, so the hint is shown only when called on the main thread;
				// other threads get just the null result.
				if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
					String conErrTip = String.format("连接服务器失败,服务器地址:%1s,端口:%2s", objObmevexContext.getServerIp(),objObmevexContext.getServerPort());
					Toast.makeText(objObmevexContext.getCurrentActivity(), conErrTip, Toast.LENGTH_LONG).show();
				}
			}  catch (Exception e1) {
				e.printStackTrace();	
			}
            connection = null;
        }

        return connection;

    }    
    
    //发送 
    public static void Send(Socket pClient, String pMessage)
    {
		try {
			OutputStreamWriter osw = new OutputStreamWriter(pClient.getOutputStream(),"UTF-8");	
            BufferedWriter buffer = new BufferedWriter(osw);
            // Flushing is needed, or the buffered writer could hold the request back.
            buffer.write(new String(pMessage.getBytes("UTF-8"),"UTF-8"));
            buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    //接收 
    public static String Receive(Socket pClient)
    {
    	ByteArrayOutputStream bufferOS=null;
		try {			
			bufferOS = new ByteArrayOutputStream();
			BufferedInputStream bufferIS = new BufferedInputStream(pClient.getInputStream());
			int length;
			byte[] buf = new byte[1024]; 

			// The end marker counts only when it is the last byte of a single read. A 10-byte read
			// ending in 4 writes 9 bytes and stops. A marker in the middle of a chunk is kept as
			// data, and reading continues until end of stream or a timeout.
			while((length = bufferIS.read(buf)) != -1){  
				//最后一字节为4时,为结束标记
				if (length <= 0) continue;
				if (buf[length-1] == 4) {
					bufferOS.write(buf, 0, length-1); 
					break;
				}
				//非结束标记,直接写入
				bufferOS.write(buf, 0, length);  
			}
			
			String	dataStrbuff = new String(bufferOS.toByteArray(),"UTF-8");
			bufferOS.close();
			// An empty reply becomes null, as does any read error including a read timeout, so
			// callers see one value for both.
			if ( dataStrbuff.length()==0) 
				 dataStrbuff = null;
			return dataStrbuff;
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
    	
		return null;
    }
    
    //接收至连接关闭
    public static byte[] ReceiveData(Socket pClient)
    {
    	ByteArrayOutputStream bufferOS=null;
		try {			
			bufferOS = new ByteArrayOutputStream();
			BufferedInputStream bufferIS = new BufferedInputStream(pClient.getInputStream());
			int length;
			byte[] buf = new byte[1024]; 

			// Reads until end of stream, so the server must close its side. A read timeout
			// discards everything read so far and returns null.
			while((length = bufferIS.read(buf)) != -1){  
				if (length <= 0) continue;
				
				bufferOS.write(buf, 0, length);  
			}
			
			if (bufferOS.size() == 0) return null;
			return bufferOS.toByteArray();
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
    	
		return null;
    }
    
	/**
	 * Opens a connection only to see that one can be made, then closes it. Returns false when
	 * Connect returns null or the close fails.
	 */
	public static boolean TestConnect()
	{
		boolean flag = false;
		Socket socket;
		try {
			socket = TcpFunc.Connect();
			if (socket != null) {
				socket.close();
				flag = true;		
			}
		} catch (IOException e) {
		}
		return flag;		
	}
}
