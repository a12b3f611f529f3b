/*
 * Renders a points ranking in a ListView, each row showing the rank, a display name and the total
 * score. Ranks come from list position, so the list must arrive in ranking order. The display name
 * is picked from the user's fields and, when it is eleven digits long, has its middle masked.
 */
package com.obnonia.primeschool.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.JiFenPaiHang;

import java.util.ArrayList;
import java.util.List;

public class PaiHangListAdapter  extends BaseAdapter {

    private final Context context;
    private List<JiFenPaiHang> jiFenPaiHangList = new ArrayList<>();

    public PaiHangListAdapter(Context context, List<JiFenPaiHang>jiFenPaiHangList) {
        this.jiFenPaiHangList = jiFenPaiHangList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return jiFenPaiHangList.size();
    }

    @Override
    public Object getItem(int position) {
        return jiFenPaiHangList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pai_hang, parent, false);
        }

        JiFenPaiHang jiFenPaiHang = jiFenPaiHangList.get(position);

        TextView tvSeq = convertView.findViewById(R.id.tv_pai_hang_seq);
        TextView tvName = convertView.findViewById(R.id.tv_pai_hang_name);
        TextView tvAmount = convertView.findViewById(R.id.tv_pai_hang_score);

        // Position 0 shows rank 1.
        tvSeq.setText(String.valueOf(position + 1));

        // Falls back from true name to nickname to username, moving on whenever the current value
        // is null or empty.
        String name = jiFenPaiHang.getKaixinUser().getTruename();
        if (name == null || name.length() == 0) {
            name = jiFenPaiHang.getKaixinUser().getNickname();
        }
        if (name == null || name.length() == 0) {
            name = jiFenPaiHang.getKaixinUser().getUsername();
        }
        // Masking applies only to names made entirely of digits; other names are shown as they
        // are.
        name = isAllNum(name) ? getHiddenCenter(name) : name;
        tvName.setText(name);

        tvAmount.setText(jiFenPaiHang.getTotal() + "分");

        return convertView;
    }

    private String getHiddenCenter(String name) {
        String hiddenName = name;

        // Only 11-character names change: 12345678901 becomes 1234****8901, with the three
        // characters at indexes 4 to 6 replaced by four asterisks. Any other length is returned
        // unchanged.
        if (name.length() == 11) {
            StringBuilder hiddenNameBuilder = new StringBuilder();

            hiddenNameBuilder.append(name, 0, 4);
            hiddenNameBuilder.append("****");
            hiddenNameBuilder.append(name.substring(7));

            hiddenName = hiddenNameBuilder.toString();
        }

        return hiddenName;
    }

    private boolean isAllNum(String name) {
        // Tests each character against the ten ASCII digits; an empty string has no characters and
        // so counts as all digits.
        for (int i = 0 ; i < name.length(); i++) {
            if (!"0123456789".contains(String.valueOf(name.charAt(i)))) {
                return false;
            }
        }

        return true;
    }

    public void changeData(List<JiFenPaiHang>jiFenPaiHangList){
        // Keeps the given list as it is and redraws all rows.
        this.jiFenPaiHangList = jiFenPaiHangList;
        this.notifyDataSetChanged();
    }
}
