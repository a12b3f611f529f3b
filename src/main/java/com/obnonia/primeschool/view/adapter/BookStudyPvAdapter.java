/*
 * Pages through lessons in a ViewPager, showing each lesson's word list in a HanziGroupLayout. The
 * constructor inflates only three page views. instantiateItem picks one by position modulo three,
 * attaches it to the container and fills its group with the lesson at that position, while
 * destroyItem leaves pages in place. Each page keeps its group in its tag, so binding needs no
 * view lookup.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.view.layout.HanziGroupLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本状态下适配器
 */
public class BookStudyPvAdapter extends PagerAdapter {

    private final Context context;
    private final List<View> pageList = new ArrayList<>();
    private final List<Lesson> lessonList;

    public BookStudyPvAdapter(final Context context, final List<Lesson> lessonList) {
        this.context = context;
        this.lessonList = lessonList;
        fillPageList();
    }

    @Override
    public int getCount() {
        if (lessonList == null) {
            return 0;
        }
        return lessonList.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }

    // 三个页面循环复用
    private void fillPageList() {
        for (int i = 0; i < 3; i++) {
            // Inflated with no parent because the view is attached later, in instantiateItem.
            View onePage = LayoutInflater.from(context).inflate(R.layout.book_onepager, null, false);
            HanziGroupLayout group = onePage.findViewById(R.id.book_page_group1);
            onePage.setTag(group);
            this.pageList.add(onePage);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (pageList == null || pageList.size() == 0) {
            return null;
        }
        // Example: positions 1, 4 and 7 all reuse the second page view.
        View onePage = pageList.get(position % pageList.size());
        // A reused page may still be attached, and a view can have only one parent, so it is
        // detached before addView.
        if (onePage.getParent() != null) {
            container.removeView(onePage);
        }
        container.addView(onePage);

        Lesson lesson = lessonList.get(position);
        HanziGroupLayout group = (HanziGroupLayout) onePage.getTag();
        group.setWordList(lesson.getWordList());
        return onePage;
    }

    @Override
    public void destroyItem(final ViewGroup container,
                            final int position, final Object object) {

    }
}
