/*
 * Shows one feed message in full and lets the user comment on it, reply to a comment, like it and
 * share it. onActivityCreated takes the message reference from the host activity's intent, and
 * loadDatas turns it into a message_id for doGet. A successful response is stored in detail, seeds
 * the zanNum, commentNum and shareNum counters, and is drawn by initView. The fields mcomments,
 * isFromMsgCom and commentResult decide who sendComment replies to. After a comment is posted the
 * message is fetched again, and mfisrt keeps that refresh from redrawing the header.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.adapter.DetailCommentAdapter;
import com.dalvetra.teacher.adapter.GridViewAdatper;
import com.dalvetra.teacher.adapter.HomeAdapter;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.Comments;
import com.dalvetra.teacher.bean.HomeItemDetail;
import com.dalvetra.teacher.bean.MessageCommentResult;
import com.dalvetra.teacher.bean.MessageZanResult;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.Result;
import com.dalvetra.teacher.bean.ZanList;
import com.dalvetra.teacher.ui.activity.HomeShowImageActivity;
import com.dalvetra.teacher.ui.activity.ShowUserInfoActivity;
import com.dalvetra.teacher.ui.view.NoScrollGridView;
import com.dalvetra.teacher.ui.view.NoScrollListview;
import com.dalvetra.teacher.ui.view.smoothimage.SquareCenterImageView;
import com.dalvetra.teacher.utils.BitmapCommonUtil;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most fields are views bound by ViewUtils.inject in onCreateView, so none of them may be used
 * before that call. The rest is state shared by the HTTP callbacks and the click handlers.
 */
public class HomeDetailFragment extends Fragment{
    @ViewInject(R.id.detail_im_ping)
    private ImageView im_ping;
    @ViewInject(R.id.detail_im_zhuang)
    private ImageView im_zhuang;
    @ViewInject(R.id.detail_im_zan)
    private ImageView im_zan;
    @ViewInject(R.id.home_detail_spline)
    private ImageView home_spline1;
    @ViewInject(R.id.home_detail_spline2)
    private ImageView home_spline2;
    @ViewInject(R.id.home_detail_spline3)
    private ImageView home_spline3;
    /**
     * Bottom comment bar, hidden together with the action table for the two notice message types.
     */
    @ViewInject(R.id.home_detail_buttom)
    private RelativeLayout buttom;
    /**
     * 点赞的名字
     */
    @ViewInject(R.id.home_detail_zans_names)
    private LinearLayout zanNames;
    /**
     * Like area. It is shown when the loaded message has likes, and also as soon as the user taps
     * 赞.
     */
    @ViewInject(R.id.home_detail_zans)
    private LinearLayout zans_group;
    /**
     * Made visible only when zans_group holds exactly five children at the moment the header is
     * built.
     */
    @ViewInject(R.id.home_detail_zans_status)
    private ImageView im_zans_status;
    /**
     * 最上面的标题布局
     */
    @ViewInject(R.id.home_detail_topcontent)
    private RelativeLayout top_content;
    /**
     * 消息标题
     */
    @ViewInject(R.id.home_detail_message_type_name)
    private TextView message_type_name;
    /**
     * 头像
     */
    private CircularImage head_photo;
    /**
     * 姓名
     */
    @ViewInject(R.id.detail_name)
    private TextView name;

    /**
     * 时间
     */
    @ViewInject(R.id.detail_time)
    private TextView time;
    /**
     * 标题
     */
    @ViewInject(R.id.detail_sender_title)
    private TextView sender_title;
    /**
     * 内容
     */
    @ViewInject(R.id.detail_sender_content)
    private TextView sender_content;
    /**
     * 点赞总数*/
    @ViewInject(R.id.detail_zan)
    private TextView zan;
    /**
     * 评论总数*/
    @ViewInject(R.id.detail_ping)
    private TextView ping;
    /**
     * 转发总数*/
    @ViewInject(R.id.detail_zhuang)
    private TextView zhuang;
    /**
     * Table holding the 赞, 评 and 转 actions, hidden for notice messages.
     */
    @ViewInject(R.id.home_detail_tablayout)
    private TableLayout operate_tab;
    /**
     * 小图片
     */
    @ViewInject(R.id.home_detail_single_image)
    private SquareCenterImageView single_image;
    /**
     * 相册名字
     */
    @ViewInject(R.id.detail_alblumname)
    private TextView alblumname;

    /**
     * 返回数据
     */
    HomeItemDetail detail;
    /**
     * 论坛的评论列表
     */
    @ViewInject(R.id.detail_listview)
    private NoScrollListview com_listview;
    /**
     * 发表评论布局里面的内容
     */
    @ViewInject(R.id.edit_comment)
    private EditText editC;
    /**
     * 评论的内容
     */
    String content;
    /**
     * 发表评论
     */
    @ViewInject(R.id.send_comment)
    private Button send;
    /**
     * 这个里面每一条评论的item
     */
    TextView comment;
    /**
     * 评论控件的id*/
    int commentId;

    /**
     * Scrolled to the bottom every time a comment list is set.
     */
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    /**
     * 评论的对象
     */
    Comments mcomments;
    /**
     * Container for the comment list, hidden when the message has no comments.
     */
    @ViewInject(R.id.home_detail_comments_group)
    private LinearLayout comment_lists;
    /**
     * Replaced with a new adapter on every initComments call, so it holds only the comments from
     * the latest load.
     */
    DetailCommentAdapter mAdapter;
    /**
     * 评论链接
     */
    @ViewInject(R.id.detail_com_link)
    ImageView com_link;
    /**
     * 评论 点赞 转发 的布局父类*/
    @ViewInject(R.id.detail_left)
    private LinearLayout detail_left;
    @ViewInject(R.id.detail_center)
    private LinearLayout detail_center;
    @ViewInject(R.id.detail_right)
    private LinearLayout detail_right;
    /**
     * 页面传入的数据*/
    Object objresult;
    boolean firstIn = true;
    boolean ischeckItem = true;

    /**
     * 为true时初始化详情头部内容，初始化后改为false
     */
    boolean mfisrt = true;
    @ViewInject(R.id.detail_comment_gridview)
    private NoScrollGridView gridView;
    GridViewAdatper adapter;

    LinearLayout parent;
    int imageId;

    //声明控件和对象
    @ViewInject(R.id.parent_view)
    RelativeLayout parent_layout;//详情内容布局
    /**
     * Made visible by doGet when the message request fails.
     */
    @ViewInject(R.id.fra_none)
    FrameLayout fra_none;//加载失败时显示的布局
    /**从消息页面过来的评论*/
    MessageCommentResult commentResult = null;
    /**
     * 是否进入页面后直接弹出评论输入
     */
    boolean clickCom;

    /**
     * 点赞数量*/
    int zanNum = 0;
    /**
     * 评论数量*/
    int commentNum = 0;
    /**
     * 转发数量*/
    int shareNum = 0;

    /**
     * 用来标记是对主体还是回复
     */
    boolean isFromMsgCom;

    boolean isfirst = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_detail_fragment_back, container, false);
        // Must run before anything touches the injected fields or expects the @OnClick methods to
        // fire.
        ViewUtils.inject(this, view);
        // Looked up directly because head_photo has no @ViewInject annotation.
        head_photo = (CircularImage) view.findViewById(R.id.home_detail_head_photo);
        head_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ShowUserInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An empty user_id is sent if the avatar is tapped before the message has
                    // loaded, because detail is still null then.
                    String userId = "";
                    if (detail != null && detail.result != null && detail.result.info != null) {
                        userId = detail.result.info.sender_id;
                    }
                    intent.putExtra("user_id", userId);
                    intent.putExtra("GO_BACK", -1);
                    getActivity().startActivity(intent);
                }

            }
        });
        return view;
    }

    /**
     * Runs after the host activity exists, so its intent can be read here to start the load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // The host intent must carry extras holding a Serializable under "result". Without
            // extras, getExtras() returns null and this line fails.
            objresult = getActivity().getIntent().getExtras().getSerializable("result");
            // When clickCom is true, initView opens the comment input on every render.
            clickCom = getActivity().getIntent().getBooleanExtra("clickCom", false);
            loadDatas(objresult);
        }
    }

    /**
     * Builds the query for the message request. class_id comes from shared preferences and user_id
     * from the logged-in user. message_id depends on which of the three result types was passed
     * in; any other type leaves message_id out.
     */
    private void loadDatas(Object objresult) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("class_id", SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_ID"));
        params.put("user_id", ConstantValue.userInfo.result.user_id);
        if (objresult instanceof Result) {
            // Opened from a feed item, so the id is read directly.
            params.put("message_id", ((Result) objresult).message_id);
        } else if (objresult instanceof MessageCommentResult) {
            commentResult = (MessageCommentResult) objresult;
            // The id of a message reached from a comment notice lives in its content info.
            params.put("message_id", commentResult.getContent_info().getContent_queue_id());
            // A message-page comment opens the input at once as a reply to that commenter.
            // isFromMsgCom makes sendComment answer that comment while no list item is chosen,
            // until the header or the 评 button asks for a comment on the message.
            AppearInput(editC, "回复:" + commentResult.getComment_user_name());
            isFromMsgCom = true;
        }else if(objresult instanceof MessageZanResult){
            // Opened from a like notice. If the content info is missing, an empty message_id is
            // sent.
            MessageZanResult messageZanResult = (MessageZanResult) objresult;
            String messageId = "";
            if (messageZanResult != null && messageZanResult.getContent_info() != null) {
                messageId = messageZanResult.getContent_info().getContent_queue_id();
            }
            params.put("message_id", messageId);
        }
        // The request is sent even when no message_id was added.
        doGet(params);
    }

    /**
     * Requests the message and, on success, fills the counters and calls initView. On a failed
     * request the failure layout is shown.
     */
    private void doGet(Map<String, String> params) {
        final HttpUtils utils = new HttpUtils();
        // A cache size of zero means every load, including the refresh after posting a comment,
        // goes to the server.
        utils.configHttpCacheSize(0);
        // The URL is "message?" plus the query params, with the header value from MyHeader passed
        // to getUrl.
        String url = CommonUtils.getUrl("message?", params, MyHeader.getHeader(getActivity()));
        LogUtil.info(HomeDetailFragment.class, url);
        new Thread() {
            public void run() {
                utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Only the failure layout changes; parent_layout keeps whatever visibility
                        // it had.
                        fra_none.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Closes a progress dialog opened elsewhere, if one is showing.
                        PromptManager.closeProgressDialog();
                        try {
                            // If parsing throws, detail keeps its earlier value. On the first load
                            // that is null and nothing is drawn. On a refresh the old message is
                            // drawn again.
                            detail = GsonUtils.parser(responseInfo.result, HomeItemDetail.class);
                        } catch (Exception e) {
                            PromptManager.showContentFailed(getActivity());
                        }
                        if (detail != null) {
                            // parseBoolean is true only for "true" in any letter case; a null or
                            // any other status takes the failure branch.
                            boolean status = Boolean.parseBoolean(detail.status);
                            if (status) {
                                parent_layout.setVisibility(View.VISIBLE);
                                if (detail.result != null && detail.result.info != null) {
                                    try {
                                        // The three parses run in order and stop at the first bad
                                        // number. For example, zan_num "3" with comments_num ""
                                        // sets zanNum to 3 and leaves commentNum and shareNum at
                                        // their old values.
                                        zanNum = Integer.parseInt(detail.result.info.zan_num);
                                        commentNum = Integer.parseInt(detail.result.info.comments_num);
                                        shareNum = Integer.parseInt(detail.result.info.share_num);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached on every successful response. initView decides for
                                // itself whether to redraw the header.
                                initView(detail);
                            } else {
                                try {
                                    // An error_num of -1 calls ExitTool().exit and shows a toast
                                    // asking the user to log in again. Any other code is ignored,
                                    // and a non-numeric code is caught and printed.
                                    if (Integer.parseInt(detail.error_num) == -1) {
                                        new ExitTool().exit(getActivity());
                                        PromptManager.showToast(getActivity(), "帐号信息发生改变，请重新登录！");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });

            }
        }.start();
    }

    /**
     * Fills the page from a loaded message and expects result.info and result.zans to be present.
     * The header block runs once per fragment; the comment list and the clickCom input run on
     * every call.
     */
    private void initView(final HomeItemDetail detail) {
        if (mfisrt) {
            if (detail.result.info.sender_head != null) {
                try {
                    // The avatar is requested at 50 by 50. Any failure is swallowed, so the
                    // default image stays.
                    BitmapCommonUtil.DisplayhandleSmartServerImage(getActivity(), head_photo, detail.result.info.sender_head, 50, 50);
                } catch (Exception e) {

                }
            }
            name.setText(detail.result.info.sender_name);
            if (detail.result.info.send_time != null && !TextUtils.isEmpty(detail.result.info.send_time)) {
                // send_time is in seconds and is scaled to milliseconds for getSpecialDate. For
                // example, "90" becomes 90000 ms.
                String times = CommonUtils.getSpecialDate(Long.parseLong(detail.result.info.getSend_time()) * 1000);
                Log.e("HomeDetailFragment", times + "-----");
                time.setText(times);
            } else {
                time.setVisibility(View.GONE);
            }
            if (detail.result.info.message_type_name != null && !TextUtils.isEmpty(detail.result.info.message_type_name)) {
                message_type_name.setText(detail.result.info.message_type_name);
            } else {
                message_type_name.setVisibility(View.GONE);
            }
            if (detail.result.info.send_title != null && !TextUtils.isEmpty(detail.result.info.send_title)) {
                // For the class album type, the title is hidden even when one is present.
                if ("班级相册".equals(detail.result.info.getMessage_type_name())) {
                    sender_title.setVisibility(View.GONE);
                } else {
                    sender_title.setVisibility(View.VISIBLE);
                    sender_title.setText(detail.result.info.send_title);
                }
                sender_title.setText(detail.result.info.send_title);
            } else {
                sender_title.setVisibility(View.GONE);
            }
            if (detail.result.info.url != null && !TextUtils.isEmpty(detail.result.info.url)) {

                try {
                    // The single image is requested at 250 by 250. A failure is printed and
                    // reported to MobclickAgent.
                    BitmapCommonUtil.DisplayhandleSmartServerImage(getActivity(), single_image, detail.result.info.url, 250, 250);
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(getActivity(), e.getLocalizedMessage());
                }
            } else {
                single_image.setVisibility(View.GONE);
            }
            if (detail.result.info.send_content != null && !TextUtils.isEmpty(detail.result.info.send_content)) {
                // Album posts also hide the body text; their description comes from alblumname
                // instead.
                if ("班级相册".equals(detail.result.info.getMessage_type_name())) {
                    sender_content.setVisibility(View.GONE);
                } else {
                    sender_content.setText(detail.result.info.send_content);
                }
            } else {
                sender_content.setVisibility(View.GONE);
            }
            if (detail.result.info.photo_url != null && detail.result.info.photo_url.length != 0) {
                adapter = new GridViewAdatper(detail.result.info.photo_url, getActivity());
                // Exactly four photos keep the column count set in the layout; any other count
                // uses three columns.
                if (detail.result.info.photo_url.length != 4) {
                    gridView.setNumColumns(3);
                }
                gridView.setAdapter(adapter);
                gridView.setSelector(new ColorDrawable(android.R.color.transparent));
            } else {
                gridView.setVisibility(View.GONE);
            }
            if (detail.result.info.album_name != null && !TextUtils.isEmpty(detail.result.info.album_name)) {
                alblumname.setVisibility(View.VISIBLE);
                // Requires photo_url to be non-null whenever album_name is set. For example, 3
                // photos in album X gives "上传3张照片到相册《X》".
                alblumname.setText("上传" + detail.result.getInfo().getPhoto_url().length + "张照片到相册《" + detail.result.info.album_name + "》");
            } else {
                alblumname.setVisibility(View.GONE);
            }
            LogUtil.info(HomeDetailFragment.class, detail.result.info.zan_num + "");
            // The two notice types hide the separators, the action table and the comment bar, so
            // they cannot be liked, commented on or shared from here.
            if ("班级通知".equals(detail.result.info.message_type_name) || "园校通知".equals(detail.result.info.message_type_name)) {
                home_spline1.setVisibility(View.GONE);
                home_spline2.setVisibility(View.GONE);
                home_spline3.setVisibility(View.GONE);
                operate_tab.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);
            } else {
                home_spline1.setVisibility(View.VISIBLE);
                home_spline2.setVisibility(View.VISIBLE);
                home_spline3.setVisibility(View.VISIBLE);
                operate_tab.setVisibility(View.VISIBLE);
                buttom.setVisibility(View.VISIBLE);
            }
            // zan_num must parse as an integer. The names show only when both the count and the
            // list are non-zero.
            if (Integer.parseInt(detail.result.zans.zan_num) != 0 && detail.result.zans.zan_list.length != 0) {
                home_spline3.setVisibility(View.VISIBLE);
                zans_group.setVisibility(View.VISIBLE);
                zanNames.setVisibility(View.VISIBLE);
                // Depends on how many children zans_group holds at this moment, not on the number
                // of likes.
                if (zans_group.getChildCount() == 5) {
                    im_zans_status.setVisibility(View.VISIBLE);
                } else {
                    im_zans_status.setVisibility(View.GONE);
                }

                // Each name becomes its own TextView, with "、" after every name but the last. For
                // example, [A, B, C] gives "A、", "B、", "C".
                for (int i = 0; i < detail.result.zans.zan_list.length; i++) {
                    if (i != detail.result.zans.zan_list.length - 1) {
                        addTextView(zanNames, detail.result.zans.zan_list[i].user_name + "、");
                    } else {
                        addTextView(zanNames, detail.result.zans.zan_list[i].user_name);
                    }
                }
            } else {
                zanNames.setVisibility(View.GONE);
                home_spline3.setVisibility(View.GONE);
                zans_group.setVisibility(View.GONE);
            }

            // The 赞, 评 and 转 blocks are each hidden when their count is null. Otherwise the label
            // shows the count as sent, for example zan_num "4" gives "赞(4)".
            if (detail.result.info.zan_num == null) {
                detail_left.setVisibility(View.GONE);
            } else {
                detail_left.setVisibility(View.VISIBLE);
                if (detail.result.info.zan_num == null) {
                    zan.setText("赞(0)");
                } else {
                    zan.setText("赞(" + detail.result.info.zan_num + ")");
                }
            }
            if (detail.result.info.comments_num == null) {
                detail_center.setVisibility(View.GONE);
            } else {
                detail_center.setVisibility(View.VISIBLE);
                if (detail.result.info.comments_num == null) {
                    ping.setText("评(0)");
                } else {
                    ping.setText("评(" + detail.result.info.comments_num + ")");
                }
            }

            if (detail.result.info.share_num == null) {
                detail_right.setVisibility(View.GONE);
            } else {
                detail_right.setVisibility(View.VISIBLE);
                if (detail.result.info.share_num == null) {
                    zhuang.setText("转(0)");
                } else {
                    zhuang.setText("转(" + detail.result.info.share_num + ")");
                }
            }
            // addTextView appends to zanNames, so redrawing the header on a refresh would list
            // every like name twice. From here on, reloads touch only the comments.
            mfisrt = false;
        }
        //设置评论内容
        if (detail.result.comments == null || detail.result.comments.length == 0) {
            // With no comments the whole list container is hidden; no adapter is set.
            comment_lists.setVisibility(View.GONE);
        } else {
            comment_lists.setVisibility(View.VISIBLE);
            // The array is copied into a list because the adapter takes a List.
            List<Comments> coms = new ArrayList<Comments>();
            for (int i = 0; i < detail.result.comments.length; i++) {
                coms.add(detail.result.comments[i]);
            }
            initComments(coms);

        }
        //需要时直接弹出评论输入框
        if (clickCom) {
            // clickCom is never reset after it is read, so the input opens again after every
            // refresh as well.
            AppearInput(editC, "评论:");
        }

    }

    /**
     * Tapping the header makes the next send a comment on the message itself, no longer a reply.
     */
    @OnClick(R.id.home_detail_topcontent)
    public void topContentClick(View v) {
        ischeckItem = true;
        mcomments = null;
        isFromMsgCom = false;
        editC.setHint("评论:");
    }

    /**
     * Hides the keyboard first, then sends the trimmed text. Empty or blank input only shows a
     * toast.
     */
    @OnClick(R.id.send_comment)
    public void onClick(View view) {
        DismissInput(editC);
        String user_name = ConstantValue.userInfo.result.user_name;
        content = editC.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            PromptManager.showToast(getActivity(), "请输入评论内容！");
        } else {
            // The field and hint are reset before the request is sent, so the field is already
            // empty while the post is in flight.
            editC.setText("");
            editC.setHint("评论:");
            try {
                sendComment(content);
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getActivity(), e.getLocalizedMessage());
            }
        }
    }

    /**
     * Posts a comment to "comment?", with user_id in the query and the rest in the body. The
     * target is a chosen list comment (mcomments), then the comment from a message notice
     * (isFromMsgCom), and otherwise the message itself.
     */
    private void sendComment(final String content) {
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("user_id", ConstantValue.userInfo.result.user_id);
        String url = CommonUtils.getUrl("comment?", mparams, MyHeader.getHeader(getActivity()));
        LogUtil.info(HomeDetailFragment.class, url);
        final HttpUtils httpUtils = HttpCommonUtils.getInstance();

        // 设置当前请求的缓存时间
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configHttpCacheSize(0);

        new Thread() {
            public void run() {
                RequestParams rparams = new RequestParams();
                // detail must already be loaded, because the message id is taken from it.
                rparams.addBodyParameter("message_id", detail.result.info.message_id);
                if (mcomments != null) {
                    // 对评论的回复
                    if (mcomments.user_name.equals(ConstantValue.userInfo.result.user_name)) {
                        rparams.addBodyParameter("comment_uid", ConstantValue.userInfo.result.user_id);
                        rparams.addBodyParameter("comment_id", mcomments.getComment_queue_id());//评论的queue_id
                    } else {
                        rparams.addBodyParameter("comment_uid", mcomments.user_id);
                        rparams.addBodyParameter("comment_id", mcomments.getComment_queue_id());//评论的queue_id
                    }

                } else {
                    if (isFromMsgCom) {/**从消息页面过来的回复*/
                        // commentResult was set by loadDatas, so this case applies only when the
                        // page was opened from a comment notice.
                        rparams.addBodyParameter("comment_uid", commentResult.comment_user_id);
                        rparams.addBodyParameter("comment_id", commentResult.getComment_queue_id());
                    } else {
                        /**对主体评论*/
                        rparams.addBodyParameter("comment_uid", detail.result.getInfo().getSender_id());
                        // A comment on the message itself sends comment_id "0", with the message
                        // sender as comment_uid.
                        rparams.addBodyParameter("comment_id", "0");
                    }
                }
                // The hint is back to "评论:", so the next send comments on the message again.
                mcomments = null;

                rparams.addBodyParameter("content", content);
                httpUtils.send(HttpRequest.HttpMethod.POST, url, rparams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.info(HomeDetailFragment.class, msg);
                        PromptManager.showToast(getActivity().getApplicationContext(), "网络错误");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.info(HomeDetailFragment.class, responseInfo.result);
                        NetResult netResult = GsonUtils.parser(responseInfo.result, NetResult.class);
                        if (netResult != null) {
                            if (netResult.status != null && Boolean.parseBoolean(netResult.status)) {
                                // The label is bumped locally, for example 5 becomes "评(6)". The
                                // reload below does not redraw the header, so this number is what
                                // stays on screen.
                                commentNum++;
                                ping.setText("评(" + commentNum + ")");
                                // Fetches the message again so the new comment appears. If the
                                // page came from a comment notice, this also reopens the reply
                                // input and sets isFromMsgCom again.
                                loadDatas(objresult);
                            } else {
                                // Shows the server's error_msg; a response that does not parse is
                                // ignored.
                                PromptManager.showToast(getActivity(), netResult.error_msg);
                            }
                        }
                    }

                });

            }

            ;
        }.start();

    }

    /**
     * Set to false after the first like request, so the fragment sends at most one like.
     */
    boolean first = true;

    /**
     * Shows the like area, then checks the user's name against the likes from the last load. The
     * name is appended at once, before the server confirms the like.
     */
    @OnClick(R.id.detail_zan)
    public void zan(View view) {
        if (zans_group != null) {
            zans_group.setVisibility(View.VISIBLE);
        }
        zanNames.setVisibility(View.VISIBLE);
        home_spline3.setVisibility(View.VISIBLE);
        // The check is by user_name, not user id, and uses the list from the last load.
        boolean iszan = iszan(detail.result.zans.zan_list, ConstantValue.userInfo.result.user_name);
        if (!iszan) {
            if (first) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_from_id", ConstantValue.userInfo.result.user_id);
                params.put("info_id", detail.result.info.content_queue_id);
                params.put("user_to_id", detail.result.info.getSender_id());
                params.put("module", detail.result.info.getMessage_type());
                String str = zan.getText().toString().trim().substring(2, 3);
                Integer.parseInt(str);
                // The last listed name carries no separator, so the new name gets a "、" prefix.
                // For example, with A already listed, the row reads "A" then "、Me".
                if (detail.result.zans.zan_list.length == 0) {
                    addTextView(zanNames, ConstantValue.userInfo.result.user_name);
                } else {
                    addTextView(zanNames, "、" + ConstantValue.userInfo.result.user_name);
                }
                sendZan(params);
                // Set even if the request later fails, so a second tap only shows "已赞过！".
                first = false;
            } else {
                PromptManager.showToast(getActivity(), "已赞过！");
            }

        } else {
            PromptManager.showToast(getActivity(), "已赞过！");
        }
    }

    /**
     * Makes the next send a comment on the message itself and opens the input.
     */
    @OnClick(R.id.detail_ping)
    public void ping(View view) {
        mcomments = null;
        isFromMsgCom = false;
        AppearInput(editC, "评论:");
    }

    /**
     * Takes focus away from the field and hides the keyboard.
     */
    public void DismissInput(EditText et) {
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        Log.e("是否执行！！！！！！！！！！", "软键盘消失");
        ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Opens the keyboard and readies the field. The hint tells the user who the next send is aimed
     * at; the target itself is set by the caller.
     */
    public void AppearInput(EditText et, String text) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        et.setHint(text);
        // Sets the colour of typed text, not the hint.
        et.setTextColor(Color.parseColor("#999999"));
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setCursorVisible(true);
    }

    /**
     * Share text comes from the first available source: body text, then the single image, then the
     * photo list (its first photo as the image). Body text is cut to its first 140 characters, so a 200-character body shares
     * characters 0–139.
     */
    @OnClick(R.id.detail_zhuang)
    public void zhuang(View view) {
        // Uses the service held by the application object, which is why the listener below removes
        // itself after one result.
        final UMSocialService mController = ((LSBApplication) getActivity().getApplication()).getUMSocialService();
        Result mResult = detail.result.getInfo();
        // With no info, or no text, image or photos, the share panel opens with whatever the
        // service already holds.
        if (mResult != null) {
            if (mResult.getSend_content() != null && !TextUtils.isEmpty(mResult.getSend_content())) {
                if (mResult.getSend_content().length() > 140) {
                    mController.setShareContent(mResult.getSend_content().substring(0, 140));
                } else {
                    mController.setShareContent(mResult.getSend_content());
                }
            } else if (mResult.getUrl() != null) {
                // A single image with no body text shares "上传了1张照片到《album》" with that image.
                mController.setShareContent("上传了1张照片到《" + mResult.getAlbum_name() + "》");
                mController.setShareMedia(new UMImage(getActivity(), mResult.getUrl()));
            } else if (mResult.getPhoto_url() != null && mResult.getPhoto_url().length > 0) {
                mController.setShareContent("上传了" + mResult.getPhoto_url().length + "张照片到《" + mResult.getAlbum_name() + "》");
                mController.setShareMedia(new UMImage(getActivity(), mResult.getPhoto_url()[0]));
            }

        }
        // The listener is registered after the panel opens and receives the result of this share.
        mController.openShare(getActivity(), false);
        mController.registerListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity) {
                // Heard once: the shared service keeps a listener until it is taken off.
                mController.unregisterListener(this);
                // Status 200 counts as shared and is reported to the server; any other status
                // shows a toast with the code.
                if (statusCode == 200) {
                    zhuangClick();
                } else {
                    String eMsg = "";
                    // -101 gets the extra label "没有授权"; other failure codes show the number alone.
                    if (statusCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(getActivity(), "分享失败[" + statusCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports a completed share to "share?", with the message, both users and the module. On
     * success it bumps the share label, for example 2 becomes "转(3)".
     */
    private void zhuangClick() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("info_id", detail.result.info.content_queue_id);
        params.put("user_from_id", ConstantValue.userInfo.result.user_id);
        params.put("user_to_id", detail.result.info.sender_id);
        params.put("module", detail.result.info.message_type);

        String url = CommonUtils.getUrl("share?", params, MyHeader.getHeader(getActivity()));
        final HttpUtils utils = HttpCommonUtils.getInstance();
        LogUtil.info(HomeAdapter.class, url);
        new Thread() {
            public void run() {
                utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        PromptManager.showToast(getActivity(), error.toString());

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        NetResult netResult = GsonUtils.parser(responseInfo.result, NetResult.class);
                        // Any status other than "true" shows the server's error_msg.
                        if (Boolean.parseBoolean(netResult.status)) {

                            shareNum++;
                            zhuang.setText("转(" + shareNum + ")");
                        } else {
                            PromptManager.showToast(getActivity(), netResult.error_msg);
                        }

                    }

                });
            }

            ;
        }.start();
    }

    /**
     * Only the hint changes. mcomments and isFromMsgCom keep their values, so a reply target
     * chosen earlier is still used by sendComment.
     */
    @OnClick(R.id.edit_comment)
    public void edit(View view) {
        editC.setHint("评论:");
    }

    /**
     * Opens the image viewer. It passes the first entry of photo_url, or info.url when the list is
     * empty, along with where the thumbnail sits on screen.
     */
    @OnClick(R.id.home_detail_single_image)
    public void sigleOnclick(View view) {
        Intent intent = new Intent(getActivity(), HomeShowImageActivity.class);
        if (detail != null && detail.result != null && detail.result.info != null && detail.result.info.getPhoto_url() != null && detail.result.info.getPhoto_url().length > 0) {
            String sigleIm = detail.result.info.getPhoto_url()[0];
            intent.putExtra("sigleIm", sigleIm);
        } else {
            // Reaching this branch with detail still null throws, because detail is dereferenced
            // without a check.
            intent.putExtra("sigleIm", detail.result.info.url);
        }

        int[] location = new int[2];
        // The viewer gets the thumbnail's on-screen position to start from.
        single_image.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        intent.putExtra("locationX", location[0]);
        intent.putExtra("locationY", location[1]);
        // The size is a quarter of the stored screen width, for example 1080 gives 270. "screenW"
        // must be present in LSBApplication.map, or unboxing the null fails.
        intent.putExtra("width", LSBApplication.map.get("screenW") / 4);
        intent.putExtra("height", LSBApplication.map.get("screenW") / 4);
        getActivity().startActivity(intent);
    }

    /**
     * Appends a centred 12sp label in the title bar colour. Nothing is added when the fragment is
     * detached.
     */
    private void addTextView(LinearLayout lay, String text) {
        if (getActivity() != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(12);
            textView.setText(text);
            textView.setTextColor(getActivity().getResources().getColor(R.color.titlebar_bg));
            lay.addView(textView);
        }
    }

    /**
     * Shows the given comments in a fresh adapter and scrolls to the bottom. Tapping a comment
     * makes it the reply target.
     */
    private void initComments(List<Comments> coms) {
        if (getActivity() != null) {
            comment_lists.setVisibility(View.VISIBLE);
            mAdapter = new DetailCommentAdapter(getActivity(), coms);
            com_listview.setAdapter(mAdapter);
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            com_listview.setSelector(new ColorDrawable(
                    android.R.color.transparent));
            com_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View cView,
                                        int position, long id) {
                    ischeckItem = false;
                    comment = (TextView) cView.findViewById(R.id.allcontent);
                    commentId = comment.getId();
                    // The chosen comment becomes mcomments, so the next send is a reply to it
                    // until the header or 评 resets it.
                    mcomments = (Comments) parent.getItemAtPosition(position);
                    AppearInput(editC, "回复:" + mcomments.user_name);
                }
            });
        }

    }

    /**
     * Sends the like to "zan?". On success it bumps the like label, for example 4 becomes "赞(5)".
     * Nothing is sent when the fragment is detached.
     */
    private void sendZan(Map<String, String> params) {

        if (getActivity() != null) {
            final String url = CommonUtils.getUrl("zan?", params, MyHeader.getHeader(getActivity()));
            LogUtil.info(HomeDetailFragment.class, url);
            final HttpUtils utils = HttpCommonUtils.getInstance();
            new Thread() {
                public void run() {
                    utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            PromptManager.showToast(getActivity(), error.toString());
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A null body is ignored with no message.
                            if (responseInfo.result == null) {
                                return;
                            }
                            NetResult result = null;
                            try {
                                result = GsonUtils.parser(responseInfo.result, NetResult.class);
                            } catch (Exception e) {
                                // A body that fails to parse shows "数据出错了" and changes nothing.
                                PromptManager.showToast(getActivity(), "数据出错了");
                            }
                            if (result != null) {

                                if (Boolean.parseBoolean(result.status)) {
                                    zanNum++;
                                    zan.setText("赞(" + zanNum + ")");
                                } else {
                                    PromptManager.showToast(getActivity(), result.error_msg);
                                }
                            }
                        }

                    });
                }

                ;
            }.start();
        }
    }

    /**
     * 判断是否已点过赞
     */
    private boolean iszan(ZanList[] zan_list, String name) {

        // Compares names, so two users with the same user_name count as one. An empty list returns
        // false.
        for (int i = 0; i < zan_list.length; i++) {
            if (name.equals(zan_list[i].user_name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accessors for the three counters. The setters change only the fields; the on-screen labels
     * are redrawn only by the like, comment and share success paths.
     */
    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
}
