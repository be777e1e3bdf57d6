/*
 * Shows one student's profile. It reads student_id from the hosting activity's intent, then starts
 * a new thread that requests the selfinfo endpoint with it. The reply is parsed into SelfInfo. If
 * the status parses as true, initData fills the icon, phone, name, sex, birthday and address
 * views; otherwise the server's error message is shown as a toast.
 */
package com.dalvetra.teacher.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.bean.SelfInfo;
import com.dalvetra.teacher.utils.CommonUtils;
import com.dalvetra.teacher.utils.GsonUtils;
import com.dalvetra.teacher.utils.HttpCommonUtils;
import com.dalvetra.teacher.utils.LogUtil;
import com.dalvetra.teacher.utils.MyHeader;
import com.dalvetra.teacher.utils.PromptManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 孩子信息
 */
public class InfoAcitivityFragment extends Fragment {


    @ViewInject(R.id.home_user_icon)
    private ImageView userIcon;
    @ViewInject(R.id.home_user_phone_num)
    private TextView user_Phone;
    @ViewInject(R.id.home_user_name)
    private TextView userName;
    @ViewInject(R.id.home_user_sex)
    private TextView userSex;
    @ViewInject(R.id.home_user_birthday)
    private TextView userBirthday;
    @ViewInject(R.id.home_user_address)
    private TextView userAddress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_activity_fragment,
                container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // student_id must be supplied by the activity hosting this fragment; it is the only query
        // parameter.
        String student_id = getActivity().getIntent().getStringExtra("student_id");
        Map<String, String> params = new HashMap<String, String>();
        params.put("student_id", student_id);
        final String url = CommonUtils.getUrl("selfinfo?", params,
                MyHeader.getHeader(getActivity()));
        LogUtil.info(InfoAcitivityFragment.class, url);
        // The shared HttpUtils from HttpCommonUtils is used, not a new instance, so that shared
        // instance's settings apply to this request.
        final HttpUtils httpUtils = HttpCommonUtils.getInstance();
        new Thread() {

            @Override
            public void run() {
                httpUtils.send(HttpRequest.HttpMethod.GET, url,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // A screen already left shows nothing.
                                if (getActivity() == null) {
                                    return;
                                }
                                PromptManager
                                        .showContentFailed(InfoAcitivityFragment.this
                                                .getActivity());
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                LogUtil.info(InfoAcitivityFragment.class, arg0.result);
                                // Once the fragment has left its activity there are no views to
                                // fill, so the response is only logged.
                                if (getActivity() == null) {
                                    return;
                                }
								SelfInfo info = GsonUtils.parser(arg0.result, SelfInfo.class);
                                // Boolean.parseBoolean is true only for "true" in any letter case.
                                // Any other status, including null, takes the toast path.
                                if (Boolean.parseBoolean(info.getStatus())) {
                                    initData(info);
                                } else {
                                    PromptManager.showToast(getActivity(), info.getError_msg());
                                }
                            }

                        });
            }
        }.start();
    }

    /**
     * Fills the injected views from info.getResult(), which must be non-null. A new BitmapUtils is
     * made on each call to load the header image into userIcon.
     */
    private void initData(SelfInfo info) {
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
        // Any exception from loading the image is swallowed, so the text fields below are still
        // filled.
        try {
            bitmapUtils.display(userIcon, info.getResult().getStudent_header());
        } catch (Exception e) {

        }
        // Uses only the first phone entry; without one the phone stays blank.
        user_Phone.setText(info.getResult().getStudent_tel() == null || info.getResult().getStudent_tel().length == 0 ? "" : info
                .getResult().getStudent_tel()[0].getTel());
        userName.setText(info.getResult().getStudent_name());
        userSex.setText(info.getResult().getStudent_sex());
        userBirthday.setText(info.getResult().getBirthday());
        // The address view shows the birthplace field.
        userAddress.setText(info.getResult().getBirthplace());

    }
}
