/*
 * Renders quoted comments as one TextView per quote on a light grey vertical layout, numbered from
 * 1 in list order.
 */
package com.cyrofen.cams.extended;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.model.response.comment.CommentListModel;

import java.util.List;

/**
 * 回复所引用的评论楼层：从最早的一层起，每层显示楼号、昵称和内容
 */
public class CommentQuoteView extends LinearLayout {

    public CommentQuoteView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF0F0F0);
    }

    public void setFloors(List<CommentListModel.QueryBean.QuotesBean> quotes) {
        // Clearing first makes repeated calls replace the floors instead of appending. A null list
        // throws at quotes.size().
        removeAllViews();
        for (int i = 0; i < quotes.size(); i++) {
            TextView floor = new TextView(getContext());
            floor.setPadding(16, 8, 16, 8);
            floor.setText((i + 1) + "楼 " + quotes.get(i).getNickname() + "：" + quotes.get(i).getMessage());
            addView(floor);
        }
    }
}
