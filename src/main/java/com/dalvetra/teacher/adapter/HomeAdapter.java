/*
 * Feeds a ListView with a home timeline. Position 0 is a toolbar of six shortcut buttons that open
 * other activities, and every other position is a message row built from a Result. getView picks
 * or recycles a view and stores the row's holder in the shared listViewHolder field. It then calls
 * homeListClickEvent to wire the row's buttons and initListView to fill it, so both act on the row
 * getView just bound. Each clickable view carries its position as a tag for the click handlers,
 * and likes and shares go to the server through sendZan and zhuangClick, which raise the stored
 * count and redraw the list.
 */
package com.dalvetra.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.Result;
import com.dalvetra.teacher.ui.activity.AlbumRecentlyActivity_back;
import com.dalvetra.teacher.ui.activity.BaskKnowledgeActivity;
import com.dalvetra.teacher.ui.activity.HomeDetailActivity;
import com.dalvetra.teacher.ui.activity.HomeShowImageActivity;
import com.dalvetra.teacher.ui.activity.LeaveHomeWordActivity;
import com.dalvetra.teacher.ui.activity.ReportCommentActivity;
import com.dalvetra.teacher.ui.activity.ReportNotifyActivity;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.ui.activity.SignActivity;
import com.dalvetra.teacher.ui.view.NoScrollGridView;
import com.dalvetra.teacher.utils.BitmapCommonUtil;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends BaseAdapter {

	/**
	 * Rows backing the list. Index 0 sits under the toolbar, so getView never renders its data as
	 * a message row.
	 */
	private List<Result> result;
	private Activity mContext;
	/**
	 * Share service used by every row's share button. Its content and listener are replaced on
	 * each share tap.
	 */
	UMSocialService mController;
	/**
	 * Grid adapter created for the photos of the row bound last.
	 */
	HomeGridViewAdatper adapter;
	public String titleBarText;
	int zPos;
	/** The share listener registered last, taken off the controller before the next one goes on. */
	SocializeListeners.SnsPostListener shareListener;
	public BitmapUtils bitmapUtils;


	/**
	 * Keeps the activity, list and share controller. The list reference is held, not copied, so
	 * like and share counts raised here also change the caller's list.
	 */
	public HomeAdapter(Activity context, List<Result> result,
			UMSocialService mController,BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.result = result;
		this.mController = mController;
		BitmapUtils bitmapUtils1 = new BitmapUtils(mContext);
		bitmapUtils1.configDefaultLoadFailedImage(context.getResources().getDrawable(R.drawable.loadfailed));
		bitmapUtils1.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.loadfailed));	

	}

	@Override
	public int getCount() {
		// The toolbar takes one of the list's own entries, so an empty list shows nothing, not
		// even the toolbar.
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The toolbar view inflated last.
	 */
	View topview = null;
	/**
	 * Holder of the message row that getView inflated or rebound last. homeListClickEvent and
	 * initListView both act on it, so they must run right after getView sets it.
	 */
	ListViewHolder listViewHolder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			// Toolbar row: its holder is kept as the view's tag so a later reuse can tell it apart
			// from a message row.
			if (position == 0) {
				view = inflater.inflate(R.layout.home_tools_layout, parent,false);
				topview = view;
				holder = new ViewHolder();
				holder.imageSendPhoto = (ImageView) view.findViewById(R.id.mImage_send_photo);
				holder.imageSignIn = (ImageView) view.findViewById(R.id.mImage_sign_in);
				holder.reportNotify = (ImageView) view.findViewById(R.id.mImage_send_notice);
				holder.reportCom = (ImageView) view.findViewById(R.id.mImage_do_comment);
				holder.baskKnow = (ImageView) view.findViewById(R.id.mImage_send_knowledge);
				holder.leaveHomeWord = (ImageView) view.findViewById(R.id.mImage_do_work);
				view.setTag(holder);
			} else {
				// inflactListview also replaces listViewHolder with the new row's holder, which
				// the tag calls below and the later binding use.
				view = inflactListview();
				// Each clickable part remembers its row index, so the click handlers look up the
				// right Result when tapped.
				listViewHolder.menu_left.setTag(Integer.valueOf(position));
				listViewHolder.menu_center.setTag(Integer.valueOf(position));
				listViewHolder.menu_right.setTag(Integer.valueOf(position));				
				listViewHolder.single_image.setTag(Integer.valueOf(position));
				listViewHolder.headPhoto.setTag(Integer.valueOf(position));
			}
		} else {

			if (position == 0) {
				// A recycled view is reused for the toolbar only if it already was one. A message
				// row handed back here is dropped and a new toolbar is inflated.
				if (convertView.getTag() instanceof ViewHolder) {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				} else {
					view = inflater.inflate(R.layout.home_tools_layout, parent,false);
					topview = view;
					holder = new ViewHolder();
					holder.imageSendPhoto = (ImageView) view.findViewById(R.id.mImage_send_photo);
					holder.imageSignIn = (ImageView) view.findViewById(R.id.mImage_sign_in);
					holder.reportNotify = (ImageView) view.findViewById(R.id.mImage_send_notice);
					holder.reportCom = (ImageView) view.findViewById(R.id.mImage_do_comment);
					holder.baskKnow = (ImageView) view.findViewById(R.id.mImage_send_knowledge);
					holder.leaveHomeWord = (ImageView) view.findViewById(R.id.mImage_do_work);
					view.setTag(holder);

				}
			} else {
				// The reverse case: a recycled toolbar cannot show a message, so a new row is
				// inflated. Otherwise the recycled row's holder becomes the current
				// listViewHolder.
				if (convertView.getTag() instanceof ViewHolder) {					
					view = inflactListview();					
				} else {
					view = convertView;
					listViewHolder = (ListViewHolder) view.getTag();
				}
				listViewHolder.menu_left.setTag(Integer.valueOf(position));
				listViewHolder.menu_center.setTag(Integer.valueOf(position));
				listViewHolder.menu_right.setTag(Integer.valueOf(position));
				listViewHolder.single_image.setTag(Integer.valueOf(position));
				listViewHolder.headPhoto.setTag(Integer.valueOf(position));
			}

		}
		

		// holder is only set on the toolbar path, and listViewHolder only matters on the row path.
		if (position == 0) {
			topIndiatorClickListner(holder);
		} else {
			// Listeners go on before the data, both on the row now in listViewHolder. For example,
			// binding position 3 tags its buttons with 3 and fills the row from result.get(3).
			homeListClickEvent();
			initListView(position);
		}
		
		return view;
	}

	private void initListView(int position) {

		// Head image errors are printed and skipped so the rest of the row still binds.
		try {
			BitmapCommonUtil.DisplayhandleSmartServerImage(mContext,
					listViewHolder.headPhoto, result.get(position).sender_head,
					BitmapCommonUtil.DEFAULT_THUMB_LITTLE_WIDTH,
					BitmapCommonUtil.DEFAULT_THUMB_LITTLE_HEIGHT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listViewHolder.name.setText(result.get(position).sender_name);
		if (result.get(position).send_time != null && !TextUtils.isEmpty(result.get(position).send_time)) {
			listViewHolder.time.setVisibility(View.VISIBLE);
			// send_time holds seconds, and times 1000 gives milliseconds, e.g. "1500000000"
			// becomes 1500000000000. A non-numeric value makes Long.parseLong throw out of
			// getView.
			listViewHolder.time.setText(CommonUtils.getSpecialDate(Long.parseLong(result.get(position).send_time)*1000));
			
		} else {
			listViewHolder.time.setVisibility(View.GONE);
		}
		
		if (result.get(position).message_type_name != null && !TextUtils.isEmpty(result.get(position).message_type_name)) {
			listViewHolder.message_type_name.setVisibility(View.VISIBLE);
			listViewHolder.message_type_name.setText(result.get(position).message_type_name);
			
		} else {
			listViewHolder.message_type_name.setVisibility(View.GONE);			
		}
		
		if (result.get(position).send_title !=null && !TextUtils.isEmpty(result.get(position).send_title)) {
			// For the two type names in this literal, the title stays hidden even when it is set.
			if ("成长手册".equals(result.get(position).getMessage_type_name()) || "班级相册".equals(result.get(position).getMessage_type_name())) {
				listViewHolder.sender_title.setVisibility(View.GONE);
			}else {
				listViewHolder.sender_title.setVisibility(View.VISIBLE);
				listViewHolder.sender_title.setText(result.get(position).send_title);			
			}
		} else {
			listViewHolder.sender_title.setVisibility(View.GONE);
		}
		
		if (result.get(position).send_content != null && !TextUtils.isEmpty(result.get(position).send_content)) {
			listViewHolder.send_content.setVisibility(View.VISIBLE);
			listViewHolder.send_content.setText(result.get(position).send_content);
		} else {
			listViewHolder.send_content.setVisibility(View.GONE);
		}
		
		if (result.get(position).album_name != null&& !TextUtils.isEmpty(result.get(position).album_name)) {
			listViewHolder.album_name.setVisibility(View.VISIBLE);
			// The count comes from photo_url's length, e.g. three photos give 3, so a row with
			// album_name set needs a non-null photo_url.
			listViewHolder.album_name.setText("上传" + result.get(position).photo_url.length + "张照片到相册《"+result.get(position).album_name+"》");
		} else {
			listViewHolder.album_name.setVisibility(View.GONE);
		}
		// No photos hides the grid. Exactly four uses the grid with its existing column count and
		// a transparent selector. Any other count, e.g. 1 or 5, uses a three-column grid.
		// single_image is hidden on every path here and only shown again below when url is set.
		if (result.get(position).photo_url == null|| result.get(position).photo_url.length ==0) {
			listViewHolder.single_image.setVisibility(View.GONE);
			listViewHolder.gridview.setVisibility(View.GONE);
		} else if (result.get(position).photo_url.length == 4) {
			listViewHolder.gridview.setVisibility(View.VISIBLE);
			listViewHolder.single_image.setVisibility(View.GONE);
			adapter = new HomeGridViewAdatper(result.get(position).photo_url,mContext);
			listViewHolder.gridview.setAdapter(adapter);
			listViewHolder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		} else {
			listViewHolder.gridview.setVisibility(View.VISIBLE);
			listViewHolder.single_image.setVisibility(View.GONE);
			adapter = new HomeGridViewAdatper(result.get(position).photo_url,mContext);
			listViewHolder.gridview.setNumColumns(3);
			listViewHolder.gridview.setAdapter(adapter);
		}
		// The two notice types in this literal hide the divider and the tab layout and give the
		// content 10 pixels of bottom padding.
		if ("班级通知".equals(result.get(position).getMessage_type_name()) || "园校通知".equals(result.get(position).getMessage_type_name())) {
			listViewHolder.home_spline.setVisibility(View.GONE);
			listViewHolder.home_tablayout.setVisibility(View.GONE);
			listViewHolder.send_content.setPadding(0, 0, 0, 10);
		} else {
			listViewHolder.home_spline.setVisibility(View.VISIBLE);
			listViewHolder.home_tablayout.setVisibility(View.VISIBLE);
			
		}
		// A url image is drawn as a square a third of the screen width, read from the screenW
		// entry of LSBApplication.map. Load errors are swallowed.
		if (result.get(position).getUrl() != null && !TextUtils.isEmpty(result.get(position).getUrl())) {
			listViewHolder.single_image.setVisibility(View.VISIBLE);
			try {
				Log.e("abc", result.get(position).getUrl()+"------------------------"+result.get(position).getMessage_type_name());
				BitmapCommonUtil.DisplayhandleSmartServerImage(mContext,
						listViewHolder.single_image,result.get(position).getUrl(),LSBApplication.map.get("screenW")/3,LSBApplication.map.get("screenW")/3);
			} catch (Exception e) {
			}
		} else {
			listViewHolder.single_image.setVisibility(View.GONE);			
		}
		// Each counter that is null hides its button; otherwise the number is shown in brackets
		// after the label.
		if (result.get(position).comments_num == null) {
			listViewHolder.menu_center.setVisibility(View.GONE);			
		}else{
			listViewHolder.menu_center.setVisibility(View.VISIBLE);			
			listViewHolder.ping.setText("评("+result.get(position).comments_num+")");
		}
		if (result.get(position).zan_num == null) {		
			listViewHolder.menu_left.setVisibility(View.GONE);			
		} else {
			listViewHolder.menu_left.setVisibility(View.VISIBLE);			
			listViewHolder.zan.setText("赞("+result.get(position).zan_num+")");
			
		}
		
		if (result.get(position).share_num == null) {		
			listViewHolder.menu_right.setVisibility(View.GONE);			
		} else {
			listViewHolder.menu_right.setVisibility(View.VISIBLE);			
			listViewHolder.zhuang.setText("转("+result.get(position).share_num+")");
		}
		
		
	}

	/**
	 * Attaches fresh listeners to the views in listViewHolder. They keep no row data of their own
	 * and read the position tag at click time, so they follow the row a recycled view now shows.
	 */
	private void homeListClickEvent() {
		// 头像
		listViewHolder.headPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent intent = new Intent(mContext,ShowUserInfoActivity.class);
				intent.putExtra("user_id", result.get(pos).sender_id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("GO_BACK", -1);
				mContext.startActivity(intent);
			}
		});
		// 单张图
		listViewHolder.single_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				Intent intent = new Intent(mContext,
						HomeShowImageActivity.class);
				// When url is null, the first entry of photo_url is sent instead, so that branch
				// needs at least one photo.
				if (result.get(tag).getUrl() == null) {
					Log.e("HomeAdapter", "if-----------url = "+ result.get(tag).photo_url[0]);
					intent.putExtra("sigleIm", result.get(tag).photo_url[0]);
				}else {
					intent.putExtra("sigleIm", result.get(tag).url);					
				}
				intent.putExtra("position", tag);
				Log.e("abc", "---------------------width="+listViewHolder.single_image.getWidth()+"----------height="+listViewHolder.single_image.getHeight());
				mContext.startActivity(intent);
				// Passing 0 and 0 turns off the transition animation into the image screen.
				mContext.overridePendingTransition(0, 0);
			}
		});
		// share
		listViewHolder.menu_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// menu_right opens the share panel.
				final int pos = (Integer) v.getTag();				
				final  View view = (View) v.getParent();
				final ImageView view1 = (ImageView) view.findViewById(R.id.homeList_im_zhuang);
				//设置分享内容
				Result mResult = result.get(pos);
				// Share content priority: send_content first, then a single url image, then the
				// first photo of the list. If none of them is set, the share panel opens with whatever
				// content the controller already holds.
				if (mResult != null) {
					if (mResult.getSend_content() !=null && !TextUtils.isEmpty(mResult.getSend_content())){
						mController.setShareContent(mResult.getSend_content());	
					} else if (mResult.getUrl() !=null )  {
						mController.setShareContent("上传了1张照片到《"+mResult.getAlbum_name()+"》");
						mController.setShareMedia(new UMImage(mContext, mResult.getUrl()));
					} else if (mResult.getPhoto_url() != null && mResult.getPhoto_url().length > 0) {
						mController.setShareContent("上传了" + mResult.getPhoto_url().length
								+ "张照片到《" + mResult.getAlbum_name() + "》");
						mController.setShareMedia(new UMImage(mContext, mResult.getPhoto_url()[0]));
					} 
				}
				mController.openShare(mContext, false);
				// The listener is registered on the shared controller each time this is clicked, in
				// place of the one before; it takes itself off once its share is done.
				mController.unregisterListener(shareListener);
				mController.registerListener(shareListener = new SocializeListeners.SnsPostListener() {					
					@Override
					public void onStart() {						
					}					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						  mController.unregisterListener(this);
						  // Code 200 counts as success and reports the share to the server. -101
						  // adds a fixed note to the toast, and any other code shows just the
						  // number.
						  if (eCode == 200) {
	                          // pos was captured when the share panel opened, so the count that
	                          // rises belongs to the row tapped, whatever listViewHolder holds by
	                          // then.
	                          zhuangClick(listViewHolder,pos);
	                          
	                        } else {
	                          String eMsg = "";
	                          if (eCode == -101){
	                            eMsg = "没有授权";
	                          }
	                          Toast.makeText(mContext,
	                              "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
	                        }
					}
				});
				
			}
		});
		//点赞
		listViewHolder.menu_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 赞
				try {
					int pos = (Integer) v.getTag();
					// The query carries the message id, the current user from
					// ConstantValue.userInfo as sender, the poster as receiver and the message
					// type as module.
					Map<String, String> params = new HashMap<String, String>();
					params.put("info_id", result.get(pos).message_id);
					params.put("user_from_id",ConstantValue.userInfo.result.user_id);
					params.put("user_to_id", result.get(pos).sender_id);
					params.put("module", result.get(pos).message_type);
					View view = (View) v.getParent();
					ImageView view1 = (ImageView) view.findViewById(R.id.homeList_im_zan);
					
					
					sendZan(params,pos);
				} catch (Exception e) {
					// Any exception while building the request is printed and reported through
					// MobclickAgent instead of ending the click handler.
					e.printStackTrace();
					MobclickAgent.reportError(v.getContext(), e.getLocalizedMessage());
				}

			}
		});
		// comment
		listViewHolder.menu_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent intent = new Intent(mContext,HomeDetailActivity.class);
				intent.putExtra("result", result.get(pos));
				intent.putExtra("clickCom", true);
				intent.putExtra("GO_BACK", -1);
				// Request code 1 sends the detail screen's result to the hosting activity's
				// onActivityResult, not to this adapter.
				mContext.startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Each of the six toolbar buttons opens its own activity with the NEW_TASK flag and a GO_BACK
	 * extra of -1. The listeners are set again on every toolbar bind.
	 */
	private void topIndiatorClickListner(ViewHolder holder) {
		// send photo
			holder.imageSendPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,AlbumRecentlyActivity_back.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);
				}
			});
			holder.imageSignIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SignActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);
				}
			});
			holder.reportNotify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ReportNotifyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);
				}
			});
			holder.reportCom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ReportCommentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);
				}
			});
			holder.leaveHomeWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,LeaveHomeWordActivity.class);					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);
				}
			});
			holder.baskKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,BaskKnowledgeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("GO_BACK", -1);
					mContext.startActivity(intent);

				}
			});
	}

	private View inflactListview() {
		// Inflated with no parent, unlike the toolbar, which is inflated against the list.
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_listview_item, null,false);
		// Overwrites the shared holder field; getView relies on this to point the later calls at
		// the new row.
		listViewHolder = new ListViewHolder();
		listViewHolder.headPhoto = (CircularImage) view.findViewById(R.id.head_photo);
		listViewHolder.single_image = (ImageView) view.findViewById(R.id.home_single_image);
		listViewHolder.name = (TextView) view.findViewById(R.id.sender_name);
		listViewHolder.time = (TextView) view.findViewById(R.id.time);
		listViewHolder.message_type_name = (TextView) view.findViewById(R.id.message_type_name);
		listViewHolder.sender_title = (TextView) view.findViewById(R.id.sender_title);
		listViewHolder.send_content = (TextView) view.findViewById(R.id.send_content);
		listViewHolder.home_spline = (ImageView) view.findViewById(R.id.home_spline);
		listViewHolder.home_tablayout = (LinearLayout) view.findViewById(R.id.home_tablayout);
		listViewHolder.menu_left = (LinearLayout) view.findViewById(R.id.homeList_left);
		listViewHolder.menu_center = (LinearLayout) view.findViewById(R.id.homeList_center);
		listViewHolder.menu_right = (LinearLayout) view.findViewById(R.id.homeList_right);
		listViewHolder.im_ping = (ImageView) view.findViewById(R.id.homeList_im_ping);
		listViewHolder.im_zan = (ImageView) view.findViewById(R.id.homeList_im_zan);
		listViewHolder.im_zhuang = (ImageView) view.findViewById(R.id.homeList_im_zhuang);
		listViewHolder.ping = (TextView) view.findViewById(R.id.homeList_ping);
		listViewHolder.zan = (TextView) view.findViewById(R.id.homeList_zan);
		listViewHolder.zhuang = (TextView) view.findViewById(R.id.homeList_zhuang);
		listViewHolder.album_name = (TextView) view.findViewById(R.id.homelist_album_name);
		listViewHolder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
		// Keeps the grid from taking focus, so the row and its buttons keep their own clicks.
		listViewHolder.gridview.setFocusable(false);
		view.setTag(listViewHolder);
		return view;
	}

	/**
	 * Builds a GET url for the zan endpoint from params and MyHeader's header through
	 * CommonUtils.getUrl, then sends it from a new thread. position is the list index whose
	 * zan_num rises on success.
	 */
	private void sendZan(Map<String, String> params, final int position) {
		final String url = CommonUtils.getUrl("zan?", params,
				MyHeader.getHeader(mContext));
		final HttpUtils utils = HttpCommonUtils.getInstance();
		new Thread() {
			public void run() {

				utils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								 // On failure, the exception text is shown as a toast and the
								 // count stays as it was.
								 PromptManager.showToast(mContext,
										 arg0.toString());
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String json = arg0.result;
								// This local name hides the adapter's list, which is why the list
								// is reached as HomeAdapter.this.result below.
								NetResult result = GsonUtils.parser(json, NetResult.class);
								// status is a string, and only "true" in any letter case counts as
								// success; other replies show error_msg.
								if (Boolean.parseBoolean(result.status)) {
									// zan_num is a decimal string, e.g. "5" becomes "6", and
									// notifyDataSetChanged redraws the row with it.
									HomeAdapter.this.result.get(position).setZan_num(String.valueOf(Integer.parseInt(HomeAdapter.this.result.get(position).getZan_num()) + 1));
									notifyDataSetChanged();
								}else {
									PromptManager.showToast(mContext, result.error_msg);
								}

							}
						});
			}

		}.start();
	}

	/**
	 * Reports a finished share to the share endpoint with the same four fields as a like, logging
	 * the url first. pos picks the row whose share_num rises.
	 */
	private void zhuangClick(ListViewHolder holder,final int pos) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("info_id", result.get(pos).getMessage_id());
		map.put("user_from_id",ConstantValue.userInfo.result.user_id);
		map.put("user_to_id", result.get(pos).sender_id);
		map.put("module", result.get(pos).message_type);
		final String url = CommonUtils.getUrl("share?", map,
				MyHeader.getHeader(mContext));
		final HttpUtils utils = HttpCommonUtils.getInstance();
		LogUtil.info(HomeAdapter.class,url);
		new Thread() {
			public void run() {

				utils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								 PromptManager.showToast(mContext,
										 arg0.toString());
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String json = arg0.result;
								NetResult result = GsonUtils.parser(json, NetResult.class);
								// As in sendZan, only a status of true raises the count; any other
								// reply shows error_msg as a toast.
								if (Boolean.parseBoolean(result.status)) {
									// The row's own share count goes up by one, as a like does.
									HomeAdapter.this.result.get(pos).setShare_num(String.valueOf(Integer.parseInt(HomeAdapter.this.result.get(pos).getShare_num()) + 1));
									notifyDataSetChanged();
								}else {
									PromptManager.showToast(mContext, result.error_msg);
								}

							}

						});
			}

		}.start();
	}

	
	// 顶部工具栏
	class ViewHolder {
		/**
		 * Toolbar buttons, one per shortcut activity.
		 */
		ImageView imageSendPhoto, imageSignIn, reportNotify, reportCom,baskKnow,leaveHomeWord;
	}
	// listview模板
	class ListViewHolder {
		/**
		 * Going by their click handlers, menu_left likes, menu_center opens comments and
		 * menu_right shares.
		 */
		LinearLayout linearLayout,menu_left,menu_center,menu_right;
		CircularImage headPhoto;
		ImageView single_image,im_ping,im_zan,im_zhuang,home_spline;
		/**
		 * ping, zan and zhuang show the comment, like and share counts that initListView sets.
		 */
		TextView name,time,message_type_name,sender_title,send_content,ping,zan,zhuang,album_name;
		NoScrollGridView gridview;
		LinearLayout home_tablayout;

		
	}
}
