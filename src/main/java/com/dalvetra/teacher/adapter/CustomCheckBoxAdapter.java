/*
 * Lists one row per student, and each row holds a nested non-scrolling list of sign-in/sign-out
 * pairs built from that student's attendance records and shown by SignInItemAdapter. A click
 * listener passes the clicked view's tag and a row index to sign. sign sends a GET request with
 * the sign type, student, school, user and date. If the returned status is true, sign hides the
 * used checkbox and shows the current HH:mm time; otherwise it re-shows the checkbox and toasts
 * the server's error message.
 */
package com.dalvetra.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.ClassListSignResult;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.SignIn;
import com.dalvetra.teacher.ui.view.NoScrollListview;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomCheckBoxAdapter extends BaseAdapter
{
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Indexed both by list position and by the row argument of the click listener, so both must
	 * follow the same array order.
	 */
	private ClassListSignResult.ClassListResult result[];
	/**
	 * Passed to every nested SignInItemAdapter and sent as the date query parameter when signing.
	 */
	private String date;

	/**
	 * format produces the HH:mm time shown after a successful sign.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	
	private static class ViewHolder
	{
		TextView item_name_tv;
		NoScrollListview listview;
	}
	
	public CustomCheckBoxAdapter(Context mContext, ClassListSignResult.ClassListResult result[],String date)
	{
	    this.mContext = mContext;
	    this.result=result;  
	    this.date=date;
	    mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{ 
	    return result.length;
	}

	@Override
	public Object getItem(int position)
	{
		return result[position];
	}

	@Override
	public long getItemId(int position)
	{	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//提供一个缓冲的作用
		View view;
		ViewHolder holder;
		
		if (convertView == null)
		{
			view = mLayoutInflater.inflate(R.layout.custom_checkbox_list_item, null);
			holder = new ViewHolder();
			holder.item_name_tv = (TextView) view.findViewById(R.id.sign_name);
			holder.listview=(NoScrollListview) view.findViewById(R.id.sign_datalist);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		String name=result[position].getStudent_name();
		holder.item_name_tv.setText(name);
		
		
		// A fresh list and nested adapter are built on every bind, so a recycled row never keeps
		// another student's records.
		List<SignIn> mlist=new ArrayList<SignIn>();
		
		// 每两条考勤记录合并为一条签到/离园记录
		SignIn msign=null;
		// Records are paired by index: 0 and 1 fill the first SignIn, 2 and 3 the second, and so
		// on. For example, types [1,2,1] give two entries, the second with only a check-in time.
		// If both records of a pair have the same type, the later one overwrites the earlier one.
		// A non-numeric sign_type makes Integer.parseInt throw.
		for(int i=0;i<result[position].getAttend_list().length;i++){
			if(i%2==0){
				msign=new SignIn();
				mlist.add(msign);
			}
			
			if(Integer.parseInt(result[position].getAttend_list()[i].getSign_type())==1){
				msign.setCheckInTime(result[position].getAttend_list()[i].getSign_time());
			}else{
				msign.setCheckOutTime(result[position].getAttend_list()[i].getSign_time());
			}
		}
		
		SignInItemAdapter adapter=new SignInItemAdapter(mContext, result[position], mlist, date);
		holder.listview.setAdapter(adapter);		
		return view;
	}
	
	private SignInItemAdapter.CheckBoxClickListener checkBoxClickListener=new SignInItemAdapter.CheckBoxClickListener() {
		
		@Override
		public void onCheckBoxClickListner(View v,int postion,CheckBox in, CheckBox out, TextView min,	TextView mout) {
				
			// The tag holds the sign type as a string, and sign treats "1" as sign-in and any
			// other number as sign-out.
			String signtype=(String) v.getTag();
			ClassListSignResult.ClassListResult mresult=result[postion];
			sign(signtype,date,mresult,in,out,min,mout);
		}
	};   
	
	private void sign(final String signtype, String date,	final ClassListSignResult.ClassListResult mresult, final CheckBox in, final CheckBox out, final TextView min, final TextView mout) {
		
		final HttpUtils utils = HttpCommonUtils.getInstance();
	
		final RequestParams params = new RequestParams();	
		
		params.addQueryStringParameter("sign_type", signtype);
		params.addQueryStringParameter("student_id",mresult.student_id);
		params.addQueryStringParameter("school_id", SharedPreferencesUtils.getString(mContext, "DEFAULT_SCHOOL_ID"));
		params.addQueryStringParameter("user_id", ConstantValue.userInfo.result.user_id);
		params.addQueryStringParameter("date", date);			

		new Thread(){
			@Override
			public void run() {
				// The token lookup runs on a new thread, and its value is appended directly after
				// "sign?" in the URL rather than added as a named parameter.
				final String token = MyHeader.getHeader(mContext)[0].getValue();			
				utils.send(HttpRequest.HttpMethod.GET, ConstantValue.BaseURL+ "sign?"+token,params,new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException arg0, String arg1) {
							PromptManager.showToast(mContext,arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A null response body produces no UI change and no toast.
						if(arg0.result!=null){						
							NetResult result=GsonUtils.parser(arg0.result, NetResult.class);
							// Boolean.parseBoolean accepts only "true" in any letter case, so any
							// other status, including null, takes the failure branch.
							if(Boolean.parseBoolean(result.status)){
								// After a sign-in the in box is hidden and the out box is shown,
								// so the next tap signs out; the time shown comes from the device
								// clock when the response arrives.
								if(Integer.parseInt(signtype)==1){
									
									in.setVisibility(View.GONE);
									out.setVisibility(View.VISIBLE);
									
									min.setVisibility(View.VISIBLE);
									min.setText(format.format(new Date()));
									PromptManager.showToast(mContext, "签到成功！");
								}else{
									out.setVisibility(View.GONE);
									
									mout.setVisibility(View.VISIBLE);
									mout.setText(format.format(new Date()));
									PromptManager.showToast(mContext, "离园成功！");
								}
							}else{
								// On refusal, the checkbox for the attempted type is made visible
								// again so the user can retry.
								if(Integer.parseInt(signtype)==1){
									in.setVisibility(View.VISIBLE);
								}else{
									out.setVisibility(View.VISIBLE);
								}
								
								PromptManager.showToast(mContext,result.error_msg);
							}
						}
					}					
				});
			}
		}.start();
		
	
	
	}  

	
}
