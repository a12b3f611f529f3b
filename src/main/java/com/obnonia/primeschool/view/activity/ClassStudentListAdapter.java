/*
 * Lists the students of a class, one row per ClassStudent, showing the linked KaixinUser's true
 * name and mobile number; tapping a row opens StudyLogActivity for that student. The adapter keeps
 * only a reference to the list it is given. changeData swaps that reference and asks the list view
 * to redraw, so a caller replaces the rows by passing a new list.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.ClassStudent;
import com.obnonia.primeschool.model.KaixinUser;

import java.util.ArrayList;
import java.util.List;

public class ClassStudentListAdapter extends BaseAdapter {

    private final Context context;
    private List<ClassStudent> classStudentArrayList = new ArrayList<>();

    /**
     * The list is stored as given rather than copied, so later changes the caller makes to it show
     * up on the next redraw.
     */
    public ClassStudentListAdapter(List<ClassStudent> classStudentArrayList, Context context) {
        super();
        this.classStudentArrayList = classStudentArrayList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return classStudentArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return classStudentArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_student, parent, false);

        TextView tv_student_name = convertView.findViewById(R.id.tv_student_name);
        TextView tv_student_phone = convertView.findViewById(R.id.tv_student_phone);
        // Each bind looks up the student's linked user by position and uses it for both the row
        // text and the click target.
        KaixinUser kaixinUser = classStudentArrayList.get(position).getKaixinUser();

        tv_student_name.setText(kaixinUser.getTruename());
        tv_student_phone.setText(kaixinUser.getMobilePhoneNumber());

        // A new listener is set on every bind, so a recycled row always opens the log of the
        // student it currently shows, not of the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("userId", kaixinUser.getObjectId());
                String name = kaixinUser.getTruename();
                // A null or empty true name sends an empty name extra. Any other name gets 的
                // appended, so a name X is sent as X的.
                if(name != null && kaixinUser.getTruename().length() > 0)
                    intent.putExtra("name", name + "的");
                else
                    intent.putExtra("name", "");

                intent.setClass(context, StudyLogActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void changeData(List<ClassStudent> classStudentArrayList) {
        this.classStudentArrayList = classStudentArrayList;
        notifyDataSetChanged();
    }
}
