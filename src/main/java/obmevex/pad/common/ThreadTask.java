/*
 * Runs doInBackground on a new thread and hands its result to onPostExecute on the thread the task
 * was created on, much like Android's AsyncTask. execute first calls onPreExecute on the caller's
 * thread and then starts the worker thread. The worker wraps its result together with the task in
 * a message, sends it to an internal Handler, and that Handler calls onPostExecute.
 */
package obmevex.pad.common;

import android.os.Handler;
import android.os.Message;

public abstract class ThreadTask<Params, Result> {
	private class ExecuteThread extends Thread{
		Params[] mParams = null;
		public ExecuteThread(Params... params){
			mParams = params;
		}
		public void run(){
			doRun(mParams);
		}
	}
	
	private static final int MESSAGE_POST_RESULT = 1;
	
	/**
	 * The Handler is built during construction and binds to that thread's Looper, so a task must
	 * be created on a thread that has one, and onPostExecute runs on that thread.
	 */
	private ThreadTask<Params, Result>.InternalHandler sHandler = new InternalHandler();
	
	 protected abstract Result doInBackground(Params... params);

	 /**
	  * Synchronized on the task, so if execute is called twice the two background runs of the same
	  * task do not overlap.
	  */
	 protected synchronized void doRun(Params... params){
		 Result result = doInBackground(params);
		 postResult(result);
	 }
	 
	 protected void onPreExecute(Params... params){
		 
	 }
	 
	 protected abstract void onPostExecute(Result result);

	private Result postResult(Result result) { 
		ThreadTask<Params, Result>.TaskResult<Result> taskResult = new TaskResult<Result>(this, result);
		  Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, taskResult);
		  message.sendToTarget();
		  return result;
		 }
	  
	  /**
	   * May be called more than once; each call starts its own thread and posts its own result.
	   */
	  public final synchronized void execute(Params... params) {
		  onPreExecute(params);
		  (new ExecuteThread(params)).start();
	 }
	  
	  private class TaskResult<Data> {
		  final ThreadTask<Params, Result> mTask;
		  final Data mData;
		  
		   TaskResult(ThreadTask<Params, Result> task, Data data) {
		   mTask = task;
		   mData = data;
		  }
		 }
	  
	  private class InternalHandler extends Handler {
		  @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		  @Override
		  public void handleMessage(Message msg) {
		   @SuppressWarnings("unchecked")
		   TaskResult<Result> result = (TaskResult<Result>) msg.obj;
		   // Only MESSAGE_POST_RESULT is handled; any other message code is ignored.
		   switch (msg.what) {
		   case MESSAGE_POST_RESULT:
		       // There is only one result
			   result.mTask.onPostExecute(result.mData);
		    break;
		   }
		  }
		 }
}
