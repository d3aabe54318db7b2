/*
 * Keeps a long-lived registered connection to the server and passes each pushed notification text
 * to an OnNotifyListener. start registers the device, then a receive thread loops on that socket.
 * When an empty read is followed by a failed session check, or the loop throws, it goes offline:
 * it unregisters and arms ReConnectThread. That thread waits on the listener itself as its lock,
 * probes the server, and calls start again once the server is reachable. Online and offline
 * changes reach the listener as small NotifyType JSON strings.
 */
package obmevex.common.service.notify;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import obmevex.common.ObmevexContext;
import obmevex.common.service.RemoteService;
import obmevex.common.service.TcpFunc;

import org.json.JSONObject;

public class NotifyListener implements Runnable{

	private final static String TAG = "NotifyListener";	
	// 重连监控线程 
	private ReConnectThread reConnectThread = null;
	
	// 接收线程
	private Thread receiveThread = null;
	// 与服务器端通讯的socket
	private Socket client = null;	
	// 接收线程是否运行
	private boolean receiveRunning = false;

	// 联接服务时, 返回的错误信息
	private String mErrReason = "";
	// 通知接收器
	private OnNotifyListener onNotifyListener = null;

	/**
	 * True only while the receive loop is flagged to run and a socket exists that has been
	 * connected.
	 */
	public boolean getIsRunning() {
	    return receiveRunning==false?false:(client==null?false:client.isConnected());
	}
	
	//联接	
	private synchronized boolean Connect() {
        // Registers this device for DINING_NOFITY pushes on a new socket and keeps that socket for
        // the receive loop. On success the reply's SessionID becomes the context's server session.
        // On failure mErrReason explains why, and the method returns false.
        client = TcpFunc.Connect();
        boolean result = true;
        if (client != null) {
        	
        	ObmevexContext appContext =	ObmevexContext.getcurrentContext();
        	
        	//发送注册信息
            String jsonRequest = String.format("{RequstType:\"listenregister\",DeviceID:\"%1$s\",DeviceType:\"%2$s\",DeviceName:\"%3$s\",ListenType:\"%4$s\",UserLoginID:\"%5$s\",UserName:\"%6$s\"}",
            							appContext.getDeviceID(),
            							ObmevexContext.DeviceType,
            							appContext.getDeviceName(),
            							"DINING_NOFITY",
            							appContext.getUserLoginID(),
            							appContext.getUserName());							            
            jsonRequest+=((char)4);
            try {
	            TcpFunc.Send(client, jsonRequest);   
	            //等待大约20秒钟
	            client.setSoTimeout(20000);
	            String linejss = TcpFunc.Receive(client);
	            // After registration the read timeout becomes 30 s. In run, a silent connection
	            // therefore makes Receive return null every 30 s, which triggers a session check.
	            client.setSoTimeout(30000);
	            JSONObject jsonObj = new JSONObject(linejss);
	            if (jsonObj.getBoolean("Success")==true) {
	            	appContext.setServerSessionID(jsonObj.optString("SessionID"));
	            }else{
	            	// The LIC error code and any other code both give the same reason, the
	            	// server's ErrMessage.
	            	if("LIC".equals(jsonObj.optString("ErrCode"))){
	            		mErrReason = jsonObj.optString("ErrMessage");
	            	}else{
	            		mErrReason = jsonObj.optString("ErrMessage");
	            	}
	            	try{
	            		client.shutdownInput();	
	            		client.shutdownOutput();
	            		client.close();	          
	            		client=null;
	            	}catch (IOException e) {		            		
	            		e.printStackTrace();
	            	}	            
	            	result = false;
	            }
            }catch (SocketException e) {
    			e.printStackTrace();
    			mErrReason = e.getMessage();
    			result = false;
            }catch(Exception e){
            	// Other failures, such as a null or unparsable reply, return false without setting
            	// mErrReason.
            	result = false;
            }
            // A failed registration closes its socket before the next reconnect replaces it.
            if (!result && client != null) {
            	try {
            		client.close();
            		client = null;
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            
        } else {
			// A null socket from TcpFunc.Connect sets a fixed network-error hint as the reason.
			result = false;
			mErrReason = "网络错误，请检查WIFI信号，以及电脑端是否启动无线点菜服务。\n"
					+ "请在电脑上启动无线点菜服务后，再到无线端设置正确的服务器地址!";											
		}
        return result;
	}
	
	/**
	 * Closes the listening socket, then opens a separate short connection just to send
	 * listenunregister with the device ID. Returns true when there was no socket or the extra
	 * connection cannot be made. Returns false only if sending or closing that connection throws.
	 */
	private synchronized boolean disConnect() {
		boolean result = false;
		if(client != null) {
            try {
				client.shutdownInput();	
				client.shutdownOutput();
				client.close();	
				client=null;
			} catch (IOException e) {	
				e.printStackTrace();
				// A shutdown that fails on a connection the server already closed still closes it.
				try {
					client.close();
				} catch (IOException e1) {
				}
			} 
			//清空注册信息
			Socket objclt = TcpFunc.Connect();
			if(objclt!=null){
				ObmevexContext appContext =	ObmevexContext.getcurrentContext();
				String jsonRequest = String.format("{RequstType:\"listenunregister\",DeviceID:\"%1$s\",DeviceType:\"%2$s\"}",
									appContext.getDeviceID(),
									ObmevexContext.DeviceType);
				jsonRequest+=((char)4);
				try {
					TcpFunc.Send(objclt, jsonRequest);				
					objclt.close();
					result = true;
				}catch(Exception e){
					result = false;
				}
			} else{
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}
	
	//开始
	public synchronized boolean start(){
		// ReConnectThread also calls this while holding the same monitor. The reconnect thread is
		// created only once, and each successful call starts a new receive thread on the new
		// socket.
		boolean result = true;	
		// 创建重连监控线程
		if(reConnectThread == null) {
			reConnectThread = new ReConnectThread();
			reConnectThread.start();
		}
		if (Connect()) {			
			receiveRunning = true;
			receiveThread = new Thread(this);
			receiveThread.start();
			if(onNotifyListener != null) onNotifyListener.onNofity("{NotifyType:\"notifyNetOnline\"}");
		} else {
			if(onNotifyListener != null) onNotifyListener.onNofity("{NotifyType:\"notifyNetOffline\"}");
			//开启一个自动重连
            synchronized (reConnectThread.connectWaitLock) {
            	// The notify wakes ReConnectThread at once, so the first retry runs as soon as
            	// this monitor is released. Later retries follow every ReconnectWaitTime, 10000
            	// ms.
            	reConnectThread.waitTime = ReConnectThread.ReconnectWaitTime;
                reConnectThread.connectWaitLock.notify();
            }	
            result = false;
		}
		return result;
	}
	
	//停止
	public synchronized void stop()
	{
		// Cleared before the socket is closed, so a receive thread whose blocked read returns null
		// sees the flag and exits instead of going offline.
		receiveRunning = false;
		disConnect();
		// 需要停止重连监控线程
		if (reConnectThread != null) {
            synchronized (reConnectThread.connectWaitLock) {
            	// ReConnectThread reads this flag right after it wakes and returns before any
            	// further probe. Dropping the reference lets a later start create a new thread.
            	reConnectThread.isTerminated = true;
                reConnectThread.connectWaitLock.notify();
                reConnectThread = null;
            }
        }
	}		

	@Override
	public void run() {
		//循环接收命令消息
		try{
			// Runs on the thread made by start, reading one marker-ended message at a time from
			// the socket that Connect kept.
			while (receiveRunning) {

				String linejss = TcpFunc.Receive(client);	
				
				Log.w(TAG, "receiveRunning,linejss:"+linejss);
				
				// Re-checked after the blocking read because stop or offline handling may have
				// cleared the flag meanwhile.
				if(receiveRunning == false)	
					return;
				// 返回结果不空
				if (linejss != null) {
					// The exact text {ON} is dropped without reaching the listener.
					if("{ON}".equals(linejss)){
						continue;
					}
					try {
						//得到返回原始数据
						if(onNotifyListener != null) onNotifyListener.onNofity(linejss);						
					} catch (Exception e) {
						//发生异常，将receiveRunning标志改为 false
						e.printStackTrace();
						// A listener exception ends the loop without offline handling or
						// reconnect.
						receiveRunning = false;
					}	
				} else {
					//接收返回为空时，会话无效则转到断线处理
					if(!CheckIsValidSession()){
						// Reached when a null read is followed by a failed CheckIsValidSession. A
						// null read may come from a read timeout, an empty reply or a closed
						// stream; a valid session just keeps reading.
						ToOfflineTrace();
					}
				}
			}
		}catch(Exception e){
			if(e!=null){
				// Any unchecked failure, such as a NullPointerException from reading a null
				// socket, reports this error JSON to the listener before going offline.
				String errTip = String.format("{\"ERROR\":\"服务端关闭了连接！\",NotifyType:\"notifyErrorMsg\"}");
				mErrReason=errTip;
				if(onNotifyListener != null) onNotifyListener.onNofity(errTip);
			}
			ToOfflineTrace();
		}
	}
	//断线处理
    private void ToOfflineTrace(){
    	//连接已经断开，开启超时重连处理
		disConnect();
    	
    	// 需要进行重新连接
		if (reConnectThread != null) {
			// Arms retries every ReconnectWaitTime; the notify makes the first attempt right away.
			synchronized (reConnectThread.connectWaitLock) {
				reConnectThread.waitTime = ReConnectThread.ReconnectWaitTime;
				reConnectThread.connectWaitLock.notify();
			}
		}
		if (onNotifyListener != null) onNotifyListener.onNofity("{NotifyType:\"notifyNetOffline\"}");
		mErrReason = "网络连接已经关闭，目前是离线状态!";
		// Cleared last, which ends the run loop at its next check.
		receiveRunning = false;
    }
    
	public void setOnNotifyListener(OnNotifyListener onListener) {
		onNotifyListener = onListener;
	}
	public String getErrReason() {
		return mErrReason;
	}


	/**
	 * Reconnect loop: it waits on the listener's monitor, then probes the server with a throwaway
	 * connection and calls start if the probe connects.
	 */
	class ReConnectThread extends Thread {
		
		// 重连的等待时间			
		public static final long ReconnectWaitTime = 10000;	
		// 等待重试的锁对象
		// It is the listener itself, so this thread, start() and stop() take one lock and never
		// wait on each other crosswise.
        public Object connectWaitLock = NotifyListener.this;
        
        /**
         * A value of 0 parks the thread until it is notified. start and offline handling set it to
         * ReconnectWaitTime, and a successful start from this thread resets it to 0.
         */
        public long waitTime = 0;
        // 是否结束本线程
        public boolean isTerminated = false;

        //构造
        public ReConnectThread() {
            // 第一次正常来说不需要进行重新连接
			waitTime = 0;
            
		}
        //启动
		@Override
		public void run() {
            // 利用wait/notify进行当前线程的调度
			while(true){
				// The probe and the call to start run while this monitor is held, so start, stop,
				// Connect and disConnect wait, for up to the 5000 ms connect timeout. An
				// interrupted wait still falls through to a probe.
				synchronized (connectWaitLock) {
					try {
						if(waitTime == 0){
							// 无限等待，直到被唤醒
                            connectWaitLock.wait();
                        }else{
                            // 按等待时长超时等待
                            connectWaitLock.wait(waitTime);
                        }
                        //如果线程已经结束，则返回
                        if(isTerminated) return;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    // 等待结束，进行重连
					Socket clt = TcpFunc.Connect();
					if (clt != null && clt.isConnected()) {
						try {
							// A failed start sets waitTime back to ReconnectWaitTime itself, so
							// retries continue. On success the thread parks until the next notify.
							clt.close();
							//停止所有重连定时
							if(NotifyListener.this.start()) waitTime = 0;
						} catch (IOException e) {		            		
		            		e.printStackTrace();
		            	} 
					}
				}
			}
		}
	}


	/**
	 * Receives each raw notification string and the NotifyType status strings, on the receive
	 * thread, the reconnect thread or the caller of start.
	 */
	public interface OnNotifyListener{
		public void onNofity(String notify);
	}
	
	/**
	 * Asks the server through RemoteService whether the stored session ID is still valid. Any
	 * failure gives false, including no connection (an empty reply) or a null or unparsable reply.
	 */
	public Boolean CheckIsValidSession()
	{
		Boolean result = false;
		ObmevexContext appContext =	ObmevexContext.getcurrentContext();
		// A 3 s read timeout (RemoteService takes milliseconds) for the server's reply.
		RemoteService remoteFunc	=	new RemoteService(3000);
		String strResponse  =remoteFunc.Call(			"CommonJService.TJService",
														"CheckIsValidSession",
														String.format(	"{SessionID:\"%1$s\"}",
																		appContext.getServerSessionID()));
		try {
			JSONObject jsonResult = new JSONObject(strResponse);									
			result = jsonResult.getBoolean("Success");
		} catch (Exception e) {	}
		return result;
	}
}
