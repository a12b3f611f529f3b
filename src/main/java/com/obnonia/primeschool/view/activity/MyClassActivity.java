/*
 * Lets the signed-in user see, join or leave one class. Membership is stored on Bmob as a
 * ClassStudent record that links the user to a HanziClass. On create, the screen looks up the
 * user's membership and shows either the class details panel or the join panel. Joining checks for
 * a six-digit code, finds the matching class, saves a membership, and then writes the code onto
 * the user and onto the user's JiFenPaiHang ranking row, creating that row if it is absent.
 * Leaving deletes the membership loaded at start and blanks both codes. Every server call is
 * asynchronous, so each step is chained inside the previous step's callback.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.ClassStudent;
import com.obnonia.primeschool.model.HanziClass;
import com.obnonia.primeschool.model.JiFenPaiHang;
import com.obnonia.primeschool.model.KaixinUser;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class MyClassActivity extends Activity {

    private Button btnExitClass,btnJoinClass;

    /**
     * Class from the membership loaded at start. It is used only to fill the info panel; the join
     * flow works with its own local of the same name.
     */
    private HanziClass hanziClass;

    private EditText edtClassCode;

    /**
     * Membership record found at start. The exit button acts only when this is non-null, so it
     * stays null if the user had no class, the lookup failed, or the lookup has not returned yet.
     */
    private ClassStudent classStudent;

    /**
     * Alternative panels: the membership lookup makes exactly one of them visible.
     */
    private LinearLayout ll_has_class,ll_no_class;

    private TextView txt_class_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        // With no signed-in user there is nothing to query by, so the screen closes before any
        // view or listener is set up. The return keeps the rest of onCreate from running with a
        // null user.
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser==null){
            finish();
            return;
        }
        ll_no_class = findViewById(R.id.ll_no_class);
        ll_has_class = findViewById(R.id.ll_has_class);
        btnJoinClass = findViewById(R.id.btn_join_class);
        btnExitClass = findViewById(R.id.btn_exit_class);
        txt_class_info = findViewById(R.id.tv_calss_info);
        edtClassCode = findViewById(R.id.edt_class_code);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Finds the user's membership. include brings the linked HanziClass fields back in the
        // same reply so that getHanziClass below is filled in, and limit 1 keeps only the first
        // match if several exist.
        BmobQuery<ClassStudent> query = new BmobQuery<>();
        query.addWhereEqualTo("kaixinUser",kaixinUser);
        query.include("hanziClass");
        query.setLimit(1);
        query.findObjects(new FindListener<ClassStudent>() {
            @Override
            public void done(List<ClassStudent> list, BmobException e) {
                if (e==null){
                    // A null or empty list means no membership, and it is shown the same way as a
                    // failed query: with the join panel.
                    if (list!=null&&list.size()>0){
                        ll_has_class.setVisibility(View.VISIBLE);
                        ll_no_class.setVisibility(View.GONE);
                        classStudent = list.get(0);
                        hanziClass = classStudent.getHanziClass();
                        // Builds four label and value lines (class name, class code, school and
                        // teacher), separated by blank lines.
                        StringBuffer classInfo = new StringBuffer()
                                .append("班级名称: "+hanziClass.getClass_Name()+"\n\n")
                                .append("班级编码: "+hanziClass.getClass_Code()+"\n\n")
                                .append("学校名称: "+hanziClass.getSchoolName()+"\n\n")
                                .append("教师姓名: "+hanziClass.getTeacherName());
                        txt_class_info.setText(classInfo.toString());

                    }else{
                        ll_has_class.setVisibility(View.GONE);
                        ll_no_class.setVisibility(View.VISIBLE);
                    }
                }else{
                    ll_has_class.setVisibility(View.GONE);
                    ll_no_class.setVisibility(View.VISIBLE);
                }
            }
        });




        // The join flow runs as a chain of callbacks: check the input, find the class, save the
        // membership, then update the user and the ranking row. Each failure stops the chain with
        // an error toast.
        btnJoinClass.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The blank test trims the text, but the six-digit test does not, so " 123456"
                // passes the first check and fails the second.
                final String classCode = edtClassCode.getText().toString();
                if (classCode==null||classCode.trim().length()==0){
                    Toasty.error(MyClassActivity.this,"请输入班级编码").show();
                    return;
                }
                // isAllNumStr accepts exactly six ASCII digits: "012345" passes, while "12345" and
                // "12345a" get this message.
                if (!isAllNumStr(classCode)){
                    Toasty.error(MyClassActivity.this,"输入错误，班级编码应为六位数字").show();
                    return;
                }
                // Looks up the class by its code. Only the first match is used.
                BmobQuery<HanziClass> classQuery = new BmobQuery<HanziClass>();
                classQuery.setLimit(1);
                classQuery.addWhereEqualTo("class_Code",classCode);
                classQuery.findObjects(new FindListener<HanziClass>() {
                    @Override
                    public void done(List<HanziClass> list, BmobException e) {
                        if (e==null){
                            if (list!=null&&list.size()>0){
                                final HanziClass hanziClass = list.get(0);
                                final ClassStudent student = new ClassStudent();
                                student.setHanziClass(hanziClass);
                                student.setKaixinUser(kaixinUser);
                                // The membership is saved first; the user and ranking updates
                                // below run only after this save succeeds.
                                student.save(new SaveListener<String>() {

                                    @Override
                                    public void done(String s, BmobException e) {
                                        if (e==null){
                                            Toasty.success(MyClassActivity.this,"加入班级成功").show();
                                            // Also stores the class code on the user record. The
                                            // result of this update is ignored and does not hold
                                            // up the ranking step.
                                            kaixinUser.setClass_code(hanziClass.getClass_Code());
                                            kaixinUser.update(kaixinUser.getObjectId(), new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {

                                                }
                                            });
                                            //更新或新建积分排行数据里的班级编码
                                            BmobQuery<JiFenPaiHang> paihangQuery = new BmobQuery<>();
                                            paihangQuery.addWhereEqualTo("kaixinUser",kaixinUser);
                                            paihangQuery.setLimit(1);
                                            paihangQuery.findObjects(new FindListener<JiFenPaiHang>() {
                                                @Override
                                                public void done(List<JiFenPaiHang> list, BmobException e) {
                                                    // Assumes one ranking row per user. An existing row
                                                    // gets the new code; an error or an empty result
                                                    // falls through to creating a fresh row for the
                                                    // user.
                                                    if (e==null&&list!=null&&list.size()>0){
                                                        JiFenPaiHang jiFenPaiHang = list.get(0);
                                                        jiFenPaiHang.setClassCode(classCode);
                                                        jiFenPaiHang.update(new UpdateListener() {
                                                            @Override
                                                            public void done(BmobException e) {
                                                                // The screen closes once the ranking write returns,
                                                                // whether or not the write succeeded.
                                                                finish();
                                                            }
                                                        });
                                                    }else{
                                                        // Also taken when the ranking lookup failed, not
                                                        // only when no row exists.
                                                        final JiFenPaiHang jiFenPaiHang = new JiFenPaiHang();
                                                        jiFenPaiHang.setClassCode(classCode);
                                                        jiFenPaiHang.setKaixinUser(kaixinUser);
                                                        jiFenPaiHang.save(new SaveListener<String>() {
                                                            @Override
                                                            public void done(String s, BmobException e) {
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }else{
                                            // The membership save failed, so the user record and
                                            // the ranking row are left unchanged.
                                            Toasty.error(MyClassActivity.this,"加入班级失败").show();
                                        }
                                    }
                                });

                            }else{
                                // No class has the entered code.
                                Toasty.error(MyClassActivity.this,"加入班级失败").show();
                            }


                        }else{
                            // The class lookup itself failed.
                            Toasty.error(MyClassActivity.this,"加入班级失败").show();
                        }

                    }
                });


            }
        });

        btnExitClass.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With no loaded membership there is nothing to delete, so the click does nothing.
                if (classStudent!=null){
                    classStudent.delete(new UpdateListener(){

                        @Override
                        public void done(BmobException e) {
                            if (e==null){
                                Toasty.success(MyClassActivity.this,"退出班级成功").show();
                                // An empty string marks "no class" on the user. The result of the
                                // update is ignored.
                                kaixinUser.setClass_code("");
                                kaixinUser.update(kaixinUser.getObjectId(), new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {

                                    }
                                });
                                //把积分排行数据里的班级置空
                                BmobQuery<JiFenPaiHang> paihangQuery = new BmobQuery<>();
                                paihangQuery.addWhereEqualTo("kaixinUser",kaixinUser);
                                paihangQuery.setLimit(1);
                                paihangQuery.findObjects(new FindListener<JiFenPaiHang>() {
                                    @Override
                                    public void done(List<JiFenPaiHang> list, BmobException e) {
                                        // Mirrors the join path: an existing ranking row is
                                        // blanked, otherwise a row with an empty code is created.
                                        // Either way the screen closes when the write returns.
                                        if (e==null&&list!=null&&list.size()>0){
                                            JiFenPaiHang jiFenPaiHang = list.get(0);
                                            jiFenPaiHang.setClassCode("");
                                            jiFenPaiHang.update(new UpdateListener() {
                                                @Override
                                                public void done(BmobException e) {
                                                    finish();
                                                }
                                            });
                                        }else{
                                            final JiFenPaiHang jiFenPaiHang = new JiFenPaiHang();
                                            jiFenPaiHang.setClassCode("");
                                            jiFenPaiHang.setKaixinUser(kaixinUser);
                                            jiFenPaiHang.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            }else{
                                Toasty.error(MyClassActivity.this,"退出班级失败").show();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 判断字符串是否为六位数字
     */
    private boolean isAllNumStr(String str) {
        // Length is checked first, so null, empty, or any string that is not exactly six
        // characters long is rejected before the loop.
        if (str==null||str.length()!=6){
            return false;
        }
        String digits = "0123456789";
        for (int i = 0; i < str.length(); i++) {
            // Each character becomes a one-character string that is searched for in the digit
            // list. Only '0' to '9' pass; signs such as '-' and other Unicode digits fail.
            if (!digits.contains(String.valueOf(str.charAt(i)))) {
                return false;
            }
        }
        return true;
    }
}
