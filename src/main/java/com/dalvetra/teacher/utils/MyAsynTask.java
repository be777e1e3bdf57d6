/*
 * Runs onPreExecute on the calling thread and doInBackground on a new thread, then posts an empty
 * message so that onPostExecute runs on the handler's thread.
 */
package com.dalvetra.teacher.utils;

import android.os.Handler;
import android.os.Message;

public abstract class MyAsynTask {
	public  abstract void onPreExecute();

	public abstract void doInBackground();

	public abstract void onPostExecute();

	public void execute() {
		onPreExecute();
		new Thread() {

			public void run() {
				// 比较费时
				doInBackground();
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * subclass instance, which must therefore have one.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			onPostExecute();
		}
	};
}
