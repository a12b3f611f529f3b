/*
 * Lesson-picker dialog. The constructor lists the book's lesson names in a grid. bindEvent must
 * then be called to make taps work: a tap moves the given ViewPager to the tapped position and
 * dismisses the dialog.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Book;
import com.obnonia.primeschool.model.Lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * 课目录：一册书的各课排成网格，点一课课本就翻到那一课
 */
public class CurriculumGridDialog extends Dialog {

    private final ViewPager viewPager;
    private final GridView gridView;

    public CurriculumGridDialog(Context context, Book book, ViewPager viewPager) {
        super(context, R.style.kdialog);
        this.viewPager = viewPager;
        setContentView(R.layout.dialog_curriculum_grid);
        ((TextView) findViewById(R.id.tv_curriculum_title)).setText(book.getName());
        List<String> names = new ArrayList<>();
        // Grid position equals the lesson's index in getLessonList, which is what allows the
        // position to go straight to the ViewPager. The pager's pages must follow the same order.
        for (Lesson lesson : book.getLessonList()) {
            names.add(lesson.getName());
        }
        gridView = findViewById(R.id.gv_curriculum);
        gridView.setAdapter(new ArrayAdapter<>(context, R.layout.item_curriculum_grid, names));
    }

    /**
     * 绑定点击：点一课翻到该课并关闭，点关闭按钮关闭
     *
     * @param activity 弹框所属的页面
     */
    public void bindEvent(Activity activity) {
        setOwnerActivity(activity);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Passing false turns off smooth scrolling, so the pager jumps straight to the page.
            viewPager.setCurrentItem(position, false);
            dismiss();
        });
        // Without a bindEvent call, neither the grid nor the close view responds.
        findViewById(R.id.dialog_close).setOnClickListener(v -> dismiss());
    }
}
