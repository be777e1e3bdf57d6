/*
 * Lets a teacher write a notice with a title and body, choose who receives it, and post it to the
 * server. init sets a default scope from the login role; onActivityResult replaces it with
 * whatever SelectStudentActivity returns. The fields paramId, paramName and paramType carry that
 * choice into sendData, which checks lengths and then posts from a new thread. The hasLock flag
 * blocks a second send until validation fails or the request answers. The back key and the header
 * back arrow follow one rule: leave at once only when both fields are blank, otherwise ask to
 * confirm.
 */
package com.dalvetra.teacher.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.ContactItemEntity;
import com.dalvetra.teacher.bean.NetResult;
import com.dalvetra.teacher.bean.SelectStudentEntity;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.ui.base.BRBaseActivity;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.ConstantValue;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.drametro.libs.i.GoBackListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 编辑通知
public class ReportNotifyActivity extends BRBaseActivity {

    private TextView title;
    private Button add_micro_button;
    private ImageButton goback;
    private EditText ed_title;
    private EditText ed_content;
    private RelativeLayout chooseStudentDiv;// 选择学生

    /**
     * Sent as student_id: the school or class id for scopes 1 and 2, or a comma-joined list of
     * student ids for scope 3.
     */
    private String paramId = "";
    /**
     * Display text for the chosen recipients; for scope 3 it is the comma-joined student names.
     */
    private String paramName = "";
    /**
     * Sent as the request's type field, and also decides whether the id field carries the stored
     * school id or class id.
     */
    private int paramType;// paramType == 1为全校；2为全班，3为选中学生

    /**
     * Whole-school or whole-class choice returned by the selection screen under "common"; it is
     * handed back to that screen as "param1" when it reopens.
     */
    private List<SelectStudentEntity> selectStudentList;
    /**
     * Individual students returned under "student" and handed back as "param2"; when non-empty it
     * overrides the school/class choice.
     */
    private List<ContactItemEntity> contactItemList;
    private TextView toname;
    /**
     * Set on entering sendData and cleared on validation failure or when the request answers, so
     * repeated taps on Send don't post twice.
     */
    private boolean hasLock;
    private String userRole;// Y/N

    @Override
    protected int setView() {
        return R.layout.reportnotify_activity;
    }

    @Override
    protected void findViews() {
        // The base lookup runs first; then the header and form views are found, and both the Send
        // button and the recipient row route to this activity's onClick.
        super.findViews();
        goback = (ImageButton) findViewById(R.id.goBack);
        goback.setVisibility(View.VISIBLE);
        add_micro_button = (Button) findViewById(R.id.add_micro_button);
        add_micro_button.setVisibility(View.VISIBLE);
        add_micro_button.setOnClickListener(this);
        add_micro_button.setText("发送");
        title = (TextView) findViewById(R.id.title);
        ed_title = (EditText) findViewById(R.id.ed_title);
        ed_content = (EditText) findViewById(R.id.ed_content);
        toname = (TextView) findViewById(R.id.tv_select);

        chooseStudentDiv = (RelativeLayout) findViewById(R.id.chooseStudentDiv);
        chooseStudentDiv.setOnClickListener(this);

        title.setText("发通知");

        // The header back arrow uses the same rule as the hardware back key: it closes at once
        // when title and body are both blank after trimming, and otherwise asks before discarding.
        GoBackListener listener = new GoBackListener() {

            @Override
            public void goBack() {
                if ("".equals(ed_title.getText().toString().trim()) && "".equals(ed_content.getText().toString().trim())) {
                    finish();
                } else {
                    MessageBox.showConfirmDialog(ReportNotifyActivity.this, "", "确定要放弃发送吗？",
                            new MessageBox.ConfirmDialogListener() {

                                @Override
                                public void onOK(DialogInterface dialog, int which) {
                                    finish();
                                }

                                // Cancel keeps the screen open with the draft untouched.
                                @Override
                                public void onCancel(DialogInterface dialog, int which) {

                                }
                            });
                }
            }
        };
        setGoBackListener(listener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key stops the default close, so a non-empty draft goes
        // through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("".equals(ed_title.getText().toString().trim()) && "".equals(ed_content.getText().toString().trim())) {
                finish();
            } else {
                MessageBox.showConfirmDialog(this, "", "确定要放弃发送吗？", new MessageBox.ConfirmDialogListener() {

                    @Override
                    public void onOK(DialogInterface dialog, int which) {
                        finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog, int which) {

                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init() {
        super.init();
        try {
            // The hint shows a date-based default title; sendData uses the same text when the
            // title is left empty.
            ed_title.setHint(CommonUtils.getChineseDate() + "的" + "通知");
            // Role "Y" defaults to whole school (type 1, stored school id); any other value
            // defaults to whole class (type 2, stored class id).
            userRole = LSBApplication.getInstance().getLoginInfo().result.user_role;// Y/N
            String schoolId = SharedPreferencesUtils.getString(this, "DEFAULT_SCHOOL_ID");
            String classId = SharedPreferencesUtils.getString(this, "DEFAULT_CLASS_ID");
            if ("Y".equals(userRole)) {// 是管理员
                toname.setText("全校");
                paramId = schoolId;
                paramType = 1;
            } else {
                toname.setText("全班");
                paramId = classId;
                paramType = 2;// paramType == 1为全校；2为全班，3为选中学生
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 1 for request code 1, sent from the recipient row, is handled; any
        // other result is ignored.
        if (resultCode == 1) {
            switch (requestCode) {
                case 1:
                    // Each list is replaced only when the selection screen returned it, so a
                    // missing key keeps the earlier choice.
                    Bundle bundle = data.getExtras();

                    if (null != bundle) {
                        Serializable common = bundle.getSerializable("common");
                        Serializable student = bundle.getSerializable("student");

                        if (null != common) {
                            selectStudentList = (List<SelectStudentEntity>) common;
                        }
                        if (null != student) {
                            contactItemList = (List<ContactItemEntity>) student;
                        }
                    }

                    // Entry type 0 maps to scope 1 (school) and type 1 to scope 2 (class); any
                    // other type takes the entry's id but keeps the old scope and name.
                    if (null != selectStudentList && selectStudentList.size() > 0) {// 设置全班或者全校
                        paramId = selectStudentList.get(0).getId();
                        int type = selectStudentList.get(0).getType();// type:0代表全校，1代表全班
                        if (type == 0) {
                            paramName = "全校";
                            paramType = 1;
                        } else if (type == 1) {
                            paramName = "全班";
                            paramType = 2;
                        }
                        toname.setText(paramName);
                    }

                    // This runs after the school/class block, so picked students win. For example,
                    // students A (id 5) and B (id 8) give paramId "5,8", paramName "A,B" and type
                    // 3.
                    if (null != contactItemList && contactItemList.size() > 0) {// 选中了学生
                        paramId = "";
                        paramName = "";
                        paramType = 3;
                        for (int i = 0; i < contactItemList.size(); i++) {
                            paramId = paramId + contactItemList.get(i).getId();
                            paramName = paramName + contactItemList.get(i).getName();
                            // A comma goes between entries but not after the last one.
                            if (i != (contactItemList.size() - 1)) {
                                paramId = paramId + ",";
                                paramName = paramName + ",";
                            }
                        }
                        toname.setText(paramName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared ConstantValue.lists when this screen is destroyed, as the success
        // path also does before leaving.
        ConstantValue.lists.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseStudentDiv:
                // Passes the current selections to SelectStudentActivity as "param1" and "param2",
                // plus this caller's name under "class"; request code 1 matches the case in
                // onActivityResult.
                Intent intent = new Intent(ReportNotifyActivity.this, SelectStudentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("param1", (Serializable) selectStudentList);
                bundle.putSerializable("param2", (Serializable) contactItemList);
                bundle.putString("class", "ReportNotifyActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1, -1);
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.add_micro_button:
                // Taps are ignored while a send is in progress.
                if (!hasLock) {
                    sendData();
                }
                break;
            default:
                break;
        }
    }

    private void sendData() {
        // The lock is taken before validation, and every early return below releases it.
        hasLock = true;

        String title = ed_title.getText().toString();
        final String fTitle;
        String content = ed_content.getText().toString();
        final String fContent;

        // An empty title falls back to the dated default; whitespace-only text is not treated as
        // empty here.
        if (title == null || "".equals(title)) {
            title = CommonUtils.getChineseDate() + "的" + "通知";
        }
        // Limits count String length: the title may have at most 30 characters and the body 1 to
        // 140.
        if (title.length() > 30) {
            PromptManager.showToast(ReportNotifyActivity.this, "通知标题不超过30个字");
            hasLock = false;
            return;
        }
        if (content == null || "".equals(content)) {
            PromptManager.showToast(ReportNotifyActivity.this, "请输入通知正文");
            hasLock = false;
            return;
        }
        if (content.length() > 140) {
            PromptManager.showToast(ReportNotifyActivity.this, "通知正文不超过140个字");
            hasLock = false;
            return;
        }
        // Copied into final locals so the thread and callback below can read them.
        fTitle = title;
        fContent = content;



        PromptManager.showProgressDialog(ReportNotifyActivity.this, getResources().getString(R.string.upload_info));
        final HttpUtils utils = HttpCommonUtils.getInstance();

        // The value of the first header from MyHeader is appended to the query string of the send
        // URL.
        String token = MyHeader.getHeader(getApplicationContext())[0].getValue();
        final String url = CommonUtils.getUrl("send?" + token, null, null);
        final String userId = LSBApplication.getInstance().getLoginInfo().result.user_id;

        LogUtil.info(PraiseActivity.class, url);
        // The request is built and sent on a separate thread, which reads the scope fields at the
        // moment it runs.
        new Thread() {

            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);// 用户id
                params.addBodyParameter("notice_title", fTitle);// 通知标题
                params.addBodyParameter("notice_content", fContent);// 通知内容
                // Scope 1 sends the stored school id in the id field; scopes 2 and 3 both send the
                // stored class id, and chosen students go in student_id.
                if (paramType == 1) {// 全校
                    params.addBodyParameter("id", SharedPreferencesUtils.getString(ReportNotifyActivity.this, "DEFAULT_SCHOOL_ID"));
                } else {// 全班，选中学生
                    params.addBodyParameter("id", SharedPreferencesUtils.getString(ReportNotifyActivity.this, "DEFAULT_CLASS_ID"));
                }
                params.addBodyParameter("student_id", paramId);// 选中的学生id
                params.addBodyParameter("type", String.valueOf(paramType));// 发送范围类型

                /**
                 * param_type为1时,id为老师所选学校ID param_type为2时,id为老师所选班级ID param_type为3时,id为老师所选学生ID,多个id以,隔开
                 * */

                utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {// 发送通知失败
                        // On failure the progress dialog closes, a toast and a failure prompt are
                        // shown, and Send is unlocked.
                        PromptManager.closeProgressDialog();
                        Toast.makeText(ReportNotifyActivity.this, "发送通知失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                        PromptManager.showContentFailed(ReportNotifyActivity.this);
                        hasLock = false;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {// 发送通知成功
                        PromptManager.closeProgressDialog();
                        Log.e("ReportNotifyActivity:", responseInfo.result + "");
                        NetResult result = null;
                        try {
                            // A parse failure leaves result null, which skips the status handling
                            // but still unlocks Send below.
                            result = GsonUtils.parser(responseInfo.result, NetResult.class);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        if (result != null) {
                            // status arrives as a string; only "true", in any letter case, counts
                            // as success.
                            boolean status = Boolean.parseBoolean(result.status);

                            if (status) {

                                // On success the shared list is cleared, MainActivity is opened, a
                                // broadcast with a fixed action is sent and this screen closes.
                                ConstantValue.lists.clear();
                                Intent it = new Intent(ReportNotifyActivity.this, MainActivity.class);
                                startActivity(it);
                                // 创建意图并指定意图的动作为com.hmkcode.android.USER_ACTION
                                Intent intnet = new Intent("com.hmkcode.android.USER_ACTION");

                                // 发送广播
                                sendBroadcast(intnet);

                                finish();
                            } else {

                                try {
                                    JSONObject json = new JSONObject(responseInfo.result);
                                    // An error_num of -1 in the raw JSON runs ExitTool's exit
                                    // before showing the server message; other values just show
                                    // it. If error_num is missing, the exception is only logged
                                    // and no message is shown.
                                    if (json.getInt("error_num") == -1) {
                                        ExitTool exitTool = new ExitTool();
                                       exitTool.exit(ReportNotifyActivity.this);
                                        PromptManager.showToast(ReportNotifyActivity.this, result.error_msg);
                                    } else {
                                        PromptManager.showToast(ReportNotifyActivity.this, result.error_msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached whether or not parsing succeeded, so the lock does not stay set
                        // after a response.
                        hasLock = false;
                    }
                });
            }
        }.start();

    }

}
