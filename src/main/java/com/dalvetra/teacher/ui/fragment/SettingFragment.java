/*
 * Drives the teacher's settings screen. It shows the logged-in user's profile, current school and
 * class, app version, cache size and a count of pending photo uploads, and routes each tapped row
 * to another screen or action. preCreate creates the feedback agent and stores the host in
 * mContext, init fills the views from LSBApplication's LoginInfo and saved preferences, and
 * onResume refreshes the upload badge. School and class picks come back through onActivityResult,
 * which updates the labels, rewrites the DEFAULT_* and HEADMASTER_ID preferences, raises two
 * LSBApplication flags and asks MainActivity to refresh its chat count.
 */
package com.dalvetra.teacher.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.common.MessageBox;
import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.dalvetra.teacher.database.service.PhotoUploadInfoService;
import com.dalvetra.teacher.ui.activity.About;
import com.dalvetra.teacher.ui.activity.ChooseClass;
import com.dalvetra.teacher.ui.activity.EditMyInfoActivity;
import com.dalvetra.teacher.ui.activity.MainActivity;
import com.dalvetra.teacher.ui.activity.TaskListActivity;
import com.dalvetra.teacher.ui.base.TPBaseFragment;
import com.dalvetra.teacher.utils.CircularImage;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.DataCleanManager;
import com.dalvetra.teacher.utils.ExitTool;
import com.dalvetra.teacher.utils.SharedPreferencesUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFragment extends TPBaseFragment implements View.OnClickListener {
    @ViewInject(R.id.toggle_pic)
    private ToggleButton togglePic;
    @ViewInject(R.id.myinfos_user_icon)
    private CircularImage usericon;
    /**
     * Request codes sent with ChooseClass; onActivityResult matches on them together with result
     * code 1.
     */
    private final int REQUESTCODE_SCHOOL =1;
    private final int REQUESTCODE_CLASS = 2;
    @ViewInject(R.id.cacheNum)
    private TextView cacheNum;
    @ViewInject(R.id.setting_go_right)
    private ImageView goRight;
    @ViewInject(R.id.setting_school_goright)
    private ImageView sgoRight;
    @ViewInject(R.id.set_school_name)
    private TextView school_name;
    @ViewInject(R.id.mobile)
    private TextView mobile_num;
    @ViewInject(R.id.myinfo_name)
    private TextView name;
    @ViewInject(R.id.class_name)
    private TextView class_name;
    @ViewInject(R.id.title)
    private TextView titleMenu;
    private String directory1;
    private String directory2;
    private String directory3;
    private String directory4;
    private Activity mContext;

    LoginInfo loginInfo;
    private FeedbackAgent agent;
    private Conversation conversation;
    /**
     * Schools and classes from the login data; their lengths decide whether the arrows show and
     * whether the school and class rows open the picker.
     */
    private LoginInfo.LoginResul.SchoolInfo[] schoolInfo;
    @ViewInject(R.id.taskImage)
    public TextView taskImage;

    /**
     * Selected school id. It starts from the DEFAULT_SCHOOL_ID preference, is replaced when a new
     * school is picked, and is sent to the class picker.
     */
    private String schoolId;
    private LoginInfo.LoginResul.SchoolInfo.ClassInfo[] classInfo;
    @ViewInject(R.id.curentVersion)
    private TextView curentVersion;

    public SettingFragment() {
    }

    public ChooseClass cClass = new ChooseClass();

    /**
     * agent is created here and used later by feedback and init_feedback; init also reads
     * mContext, which only this method assigns.
     */
    @Override
    public void preCreate() {
        super.preCreate();
        mContext = getActivity();
        agent = new FeedbackAgent(mContext);
        conversation = agent.getDefaultConversation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container,
                false);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Recounts pending uploads on every return to the screen, so the badge reflects uploads
     * handled in TaskListActivity or elsewhere.
     */
    public void onResume() {
        super.onResume();
        ShowTaskList(getActivity());
    }

    @Override
    public void findViews() {
        super.findViews();

    }

    @Override
    public void init() {
        super.init();
        // The cast assumes the application object is LSBApplication. When loginInfo or its result
        // is null, the profile, school and class views stay unfilled and schoolInfo and classInfo
        // stay null, so tapping the school and class rows does nothing.
        loginInfo = ((LSBApplication) getActivity().getApplication())
                .getLoginInfo();
        titleMenu.setText("我的");

        BitmapUtils utils = new BitmapUtils(getActivity());
        curentVersion.setText("当前版本:"+ CommonUtils.getAppVersionName(mContext));

        // the saved school id is needed for the class lookup below
        schoolId = SharedPreferencesUtils.getString(getActivity(), "DEFAULT_SCHOOL_ID");

        if (loginInfo != null && loginInfo.result != null) {
            try {
                utils.display(usericon, loginInfo.result.photo_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mobile_num.setText(loginInfo.result.user_login_mobile);
            name.setText(loginInfo.result.user_name);
            school_name.setText(SharedPreferencesUtils.getString(getActivity(), "DEFAULT_SCHOOL_NAME"));
            class_name.setText(SharedPreferencesUtils.getString(getActivity(), "DEFAULT_CLASS_NAME"));
            schoolInfo = loginInfo.result.school_info;
            // The arrow stays only when there are at least two schools to choose from; zero, one
            // or a null array hides it.
            if(schoolInfo != null && schoolInfo.length > 1){
            }else{
                sgoRight.setVisibility(View.GONE);
            }

            // Classes of the saved school; the arrow shows only for two or more, so a school with
            // one class hides it and classss then ignores taps.
            classInfo = loginInfo.result.getSchoolInfoById(schoolId).class_info;
            if(classInfo != null && classInfo.length > 1){
            }else{
                goRight.setVisibility(View.GONE);
            }

        }

        // The saved state is applied before the listener is attached, so restoring it does not
        // write the same value back to preferences.
        this.togglePic.setChecked(SharedPreferencesUtils.getBoolean(
                this.mContext, "ONLY_ALOW_WIFY_PIC"));
        this.togglePic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.saveBoolean(
                        SettingFragment.this.mContext,
                        "ONLY_ALOW_WIFY_PIC", isChecked);
            }
        });
        // Shows whatever size string DataCleanManager reports; CleanCache1 later overwrites it
        // with a fixed value.
        cacheNum.setText(DataCleanManager.getFileSize(getActivity()));
        ShowTaskList(getActivity());
    }


    /**
     * Counts the rows returned by PhotoUploadInfoService.queryData and shows that number on the
     * badge, e.g. three queued records show "3"; a null or empty result hides the badge. taskImage
     * is injected in onCreateView, so this must run after it.
     */
    public void ShowTaskList(Context context) {
        PhotoUploadInfoService service = new PhotoUploadInfoService(context);
        List<PhotoUploadInfo> info = service.queryData();

        if (info != null && info.size() > 0) {

            taskImage.setVisibility(View.VISIBLE);

            int taskCount = info.size();
            Log.e("taskCount", "" + taskCount);

            taskImage.setText(String.valueOf(taskCount));
        } else {
            Log.e("SETTINGFRAGMENT","taskImage = "+taskImage);
            taskImage.setVisibility(View.GONE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.myinfo_head_layout)
    public void mySelf(View view) {
        Intent intent = new Intent(getActivity(),
                EditMyInfoActivity.class);
        // This two-argument startActivity is an overload from the base fragment, not the platform
        // method.
        startActivity(intent,-1);

    }

    @OnClick(R.id.set_school)
    public void schools(View v) {
        // The picker opens unless there is exactly one school or no login info.
        if (schoolInfo != null && schoolInfo.length != 1) {
            Intent intent = new Intent(getActivity(), ChooseClass.class);
            intent.putExtra("flag", "school");
            startActivityForResult(intent, REQUESTCODE_SCHOOL,-1);
        }
    }
    @OnClick(R.id.set_class)
    public void classss(View v) {
        // Same rule as the school row: the picker opens for zero or several classes but not for
        // exactly one, and schoolId tells it which school's classes to offer.
        if (classInfo != null && classInfo.length != 1) {
            Intent intent = new Intent(getActivity(), ChooseClass.class);
            intent.putExtra("flag", "class");
            intent.putExtra("schoolId", schoolId);
            startActivityForResult(intent, REQUESTCODE_CLASS, -1);
        }
    }

    @OnClick(R.id.taskList)
    public void taskList(View v) {

        Intent intent = new Intent(getActivity(), TaskListActivity.class);
        // This screen is started with REQUESTCODE_CLASS, so onActivityResult treats a result code
        // of 1 from it the same as a class pick.
        startActivityForResult(intent, REQUESTCODE_CLASS, -1);
    }

    @OnClick(R.id.clean)
    public void clean(View v) {
        CleanCache1();
    }

    @OnClick(R.id.user_feedback)
    public void feedback(View v) {
        // Opens the feedback screen first, then makes sure the agent holds a UserInfo with a
        // contact map.
        agent.startFeedbackActivity();
        init_feedback();

    }

    @OnClick(R.id.check_update)
    public void checkupdata(View v) {

        // forceUpdate asks the update service to check now; the listener set just after receives
        // the outcome, and any status other than the three handled cases shows no message.
        UmengUpdateAgent.forceUpdate(mContext);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(mContext, "当已经是最新版本！", Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 3: // time out
                        Toast.makeText(mContext, "连接超时，请稍候重试!", Toast.LENGTH_LONG).show();
                        break;

                }
            }
        });

    }

    @OnClick(R.id.about_hv)
    public void about_hv(View view) {
        Intent intent = new Intent(getActivity(),
                About.class);
        startActivity(intent,-1);
    }

    @OnClick(R.id.exit)
    public void exit(View view) {
        Log.e("finish", "finish");
        // Logging out runs only on OK, where ExitTool does the work; Cancel does nothing.
        MessageBox.showConfirmDialog(getActivity(), "", "确定要退出登录吗？",
                new MessageBox.ConfirmDialogListener() {
                    @Override
                    public void onOK(DialogInterface dialog, int which) {


                        ExitTool exitTool = new ExitTool();
                        exitTool.exit(getActivity());


                    }

                    @Override
                    public void onCancel(DialogInterface dialog, int which) {

                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("abc", "onActivityResult------------------");
        System.out.println("requestCode = "+requestCode+" , resultCode = "+resultCode);
        // Result code 1 marks a completed choice, and any other code, such as the 0 from a back
        // press, leaves everything unchanged. data is read without a null check, so a result of 1
        // must carry extras.
        if(requestCode == REQUESTCODE_SCHOOL && resultCode == 1){
            // Both LSBApplication flags are raised for any school or class change; this class only
            // sets them.
            LSBApplication.isChangeClassId = true;
            LSBApplication.isChangeClassMsg = true;
            Bundle bundle = data.getExtras();
            String schoolName = bundle.getString("name");
            school_name.setText(schoolName);
            schoolId = bundle.getString("schoolId");
            // Switching school resets the class to the first class of that school. For example,
            // picking a school with classes A and B selects A, saves A's id, name and headmaster
            // id, and shows the arrow because there are two classes.
            LoginInfo.LoginResul.SchoolInfo.ClassInfo classInfo = loginInfo.result.
                    getSchoolInfoById(schoolId).getClass_info()[0];
            // The class row and its arrow now act on the new school's classes.
            this.classInfo = loginInfo.result.getSchoolInfoById(schoolId).class_info;
            goRight.setVisibility(this.classInfo.length > 1 ? View.VISIBLE : View.GONE);

            class_name.setText(classInfo.getClass_name());
            SharedPreferencesUtils.saveString(mContext, "DEFAULT_SCHOOL_ID", schoolId);
            SharedPreferencesUtils.saveString(mContext, "DEFAULT_SCHOOL_NAME",schoolName);
            SharedPreferencesUtils.saveString(mContext, "DEFAULT_CLASS_ID", classInfo.getClass_id());
            SharedPreferencesUtils.saveString(mContext,"DEFAULT_CLASS_NAME",classInfo.getClass_name());
            SharedPreferencesUtils.saveString(mContext,"HEADMASTER_ID",classInfo.getHeadmaster_id());

            // The cast requires this fragment to be hosted by MainActivity; initChatCount runs
            // only after the new ids are saved.
            MainActivity activity = (MainActivity) getActivity();
            activity.initChatCount();
        }else
        if(requestCode == REQUESTCODE_CLASS && resultCode == 1){
            LSBApplication.isChangeClassId = true;
            LSBApplication.isChangeClassMsg = true;
            Bundle bundle = data.getExtras();
            String classId = bundle.getString("classId");
            String className = bundle.getString("name");
            System.out.println("SettingFragment--------------------"+className);
            class_name.setText(className);
            String headmasterId = bundle.getString("headmasterId");
            SharedPreferencesUtils.saveString(mContext, "DEFAULT_CLASS_ID", classId);
            SharedPreferencesUtils.saveString(mContext, "DEFAULT_CLASS_NAME", className);
            SharedPreferencesUtils.saveString(mContext,"HEADMASTER_ID",headmasterId);

            MainActivity activity = (MainActivity) getActivity();
            activity.initChatCount();
        }
    }

    /**
     * Asks for confirmation, then cleans the four directory fields and the app databases; the
     * completion toast is shown before the database step runs.
     */
    public void CleanCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("确定清理缓存吗？清理后语音留言中的聊天记录也会被删除！！请谨慎");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                DataCleanManager.cleanCustomCache(directory1);
                DataCleanManager.cleanCustomCache(directory2);
                DataCleanManager.cleanCustomCache(directory3);
                DataCleanManager.cleanCustomCache(directory4);
                Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();
                DataCleanManager.cleanDatabases(mContext);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Clears the internal cache, external cache and files without asking, then sets the size label
     * to "0k" instead of measuring again.
     */
    public void CleanCache1() {

        DataCleanManager.cleanInternalCache(getActivity());
        DataCleanManager.cleanExternalCache(getActivity());
        DataCleanManager.cleanFiles(getActivity());
        cacheNum.setText("0k");
        Toast.makeText(mContext, "清理完成", Toast.LENGTH_SHORT).show();

    }


    /**
     * Makes sure the feedback agent holds a UserInfo with a non-null contact map, creating empty
     * ones where missing and writing them back; existing contact entries are kept.
     */
    public void init_feedback() {
        UserInfo userInfo = agent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contact = userInfo.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }

        userInfo.setContact(contact);
        agent.setUserInfo(userInfo);

    }

}
