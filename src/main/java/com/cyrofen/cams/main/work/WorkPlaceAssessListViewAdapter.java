/*
 * Binds a list of assessment records to a RecyclerView, with one card per record and one trailing
 * footer row. onBindViewHolder fills each card from its QueryBean. The status label colour and the
 * enabled action buttons depend on the record status and on whether the current user holds the
 * "admin" or "level_40" role. It also rebuilds, in code, the review-message list, the optional
 * category-history list and either an image grid or a video cover. Taps are forwarded to an
 * OnListListener with the adapter position, and the host switches the footer through
 * mFooterViewHolder.setData.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WorkPlaceAssessListViewModel;
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.extended.NoScrollGridView;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.cams.model.video.TCVideoInfo;
import com.cyrofen.cams.video.SuperVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkPlaceAssessListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType. Only NORMAL_VIEW gets an assessment card;
     * onCreateViewHolder inflates the footer layout for FOOTER_VIEW and EMPTY_VIEW alike.
     */
    private static final int FOOTER_VIEW = 999;
    private static final int EMPTY_VIEW = 0;
    private static final int NORMAL_VIEW = 1;
    private int singleImageMax = 0;
    /**
     * Stored by reference, not copied, so the host can change this list and then notify the
     * adapter. Positions 0 to size-1 are records.
     */
    private final  List<WorkPlaceAssessListViewModel.AssessBean.QueryBean> mValues;
    /**
     * May be null; every click handler below checks it before calling.
     */
    private OnListListener mListener;
    /**
     * Read once in the constructor; the role checks and author-id comparisons in onBindViewHolder
     * use this object.
     */
    public  GUserModel mUser;
    /**
     * Overwritten on each bind with that record's messages and only read during that bind. Click
     * handlers capture their own message id instead of reading this field.
     */
    private List<WorkPlaceAssessListViewModel.AssessBean.QueryBean.MessageBean> msgQuery;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * One instance is shared by every generated message and history container, giving each a 4 px
     * top margin, since setMargins takes pixels.
     */
    private   LinearLayout.LayoutParams cmtLayoutParams;
    private   LinearLayout.LayoutParams cmtTextParams;
    private   LinearLayout.LayoutParams sameLayoutParams;
    /**
     * The most recently created footer holder, kept so the host can show the loading, end or error
     * state. It is null until the first footer row is created.
     */
    public FooterViewHolder mFooterViewHolder;
    /**
     * Both widths are recomputed on every onCreateViewHolder call. mGridWidth is the screen width
     * minus 118dp converted to pixels, and it caps the video cover size in bind.
     */
    private int mScreenWidth;
    private int mGridWidth;
    private boolean isMultiple;

    public WorkPlaceAssessListViewAdapter(List<WorkPlaceAssessListViewModel.AssessBean.QueryBean> items, OnListListener listener) {
        mValues = items;
        mListener = listener;
        mUser = MyApplication.getInstance().getUser_2();
        mImageLoader= ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

        cmtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cmtLayoutParams.setMargins(0, 4, 0, 0);

        sameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sameLayoutParams.setMargins(0, 4, 0, 0);

        cmtTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    }

    /**
     * The footer sits one past the last record, at index mValues.size(), which matches the +1 in
     * getItemCount.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no records, position 0 would also pass isFooterView. This check returns EMPTY_VIEW
        // first, which still gets the footer layout.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }
        return NORMAL_VIEW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Measured from the parent's context so mGridWidth is ready before any card is bound.
        mScreenWidth = ScreenUtils.getScreenWidth(viewGroup.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(viewGroup.getContext(), 118f);

        if (viewType == NORMAL_VIEW) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_work_place_assess_item, viewGroup, false);
            return new ImageAndTextViewHolder(view);
        }

        // Any non-NORMAL type reaches here, so each new footer or empty holder replaces
        // mFooterViewHolder.
        View   view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_common_list_footer, viewGroup, false);
               mFooterViewHolder = new FooterViewHolder(view);
        return  mFooterViewHolder ;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {// 进行赋值

        // Footer holders need no binding here; their content changes only through setData.
        if (holder instanceof ImageAndTextViewHolder) {

            final WorkPlaceAssessListViewModel.AssessBean.QueryBean   model = mValues.get(position);
            final ImageAndTextViewHolder viewHolder = (ImageAndTextViewHolder) holder;
            // Set first because later code and the holder's video click handler read
            // viewHolder.mItem.
            viewHolder.mItem = model;

            viewHolder.mPlaceNameTv.setText(model.getPlaceName());
            viewHolder.mCatNameTv.setText(model.getCatName());
            viewHolder.mPassStatusTv.setText(model.getStatusName());

            // With a count of 0 the history button is disabled. With 7 it reads "分类历史(7)" and is
            // enabled.
            if(model.getCatHistoryCount()==0) {
                viewHolder.mSameBtn.setText("分类历史(0)");
                viewHolder.mSameBtn.setEnabled(false);
            }
            else {
                viewHolder.mSameBtn.setText("分类历史(" + model.getCatHistoryCount() + ")");
                viewHolder.mSameBtn.setEnabled(true);
            }

            // Holders are recycled, so button labels and enabled states go back to the layout
            // defaults before the status branches change some of them. Without this, a button
            // disabled for an earlier record would stay disabled.
            viewHolder.mPassBtn.setText(viewHolder.mPassBtnText);
            viewHolder.mPassBtn.setEnabled(true);
            viewHolder.mBackBtn.setEnabled(true);
            viewHolder.mDeleteBtn.setEnabled(true);
            viewHolder.mMarkNewsStatusTv.setText(viewHolder.mMarkNewsText);

            // Reviewer branch. Status 1 relabels the pass button and status 20 disables pass and
            // back. Statuses 0, 2 and 10 only set the label colour, plus the pending-public label
            // for status 0 when the record is marked as news.
            if(mUser.isRole("admin")|| mUser.isRole("level_40")){//审核员

                if (model.getStatus()==1) {//审核已通过
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);

                    viewHolder.mPassBtn.setText("待审");
                }
                else if (model.getStatus()==0) {//待审核
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);
                    if(viewHolder.mItem.getIsNews() ){
                        viewHolder.mMarkNewsStatusTv.setText("将公开");
                    }

                }
                else if (model.getStatus()==2 ) {//审核被退回
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                }
                
                else if (model.getStatus()==10) {
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);
                }

                else if (model.getStatus()== 20) {
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);

                    viewHolder.mPassBtn.setEnabled(false);
                    viewHolder.mBackBtn.setEnabled(false);
                }

            }
            else {

                if (model.getStatus()==1) {//审核已通过
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);

                    viewHolder.mPassBtn.setEnabled(false);
                    viewHolder.mBackBtn.setEnabled(false);
                    viewHolder.mDeleteBtn.setEnabled(false);
                }
                else if (model.getStatus()==0) {//待审核
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);

                    if(viewHolder.mItem.getIsNews() ){
                        viewHolder.mMarkNewsStatusTv.setText("将公开");
                    }
                }
                else if (model.getStatus()==2 || model.getStatus()==3) {//审核被退回
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);

                    viewHolder.mPassBtn.setEnabled(false);
                    viewHolder.mBackBtn.setEnabled(false);
                }
                else if (model.getStatus()==10) {
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);

                    viewHolder.mPassBtn.setText("待审");
                }

                else if (model.getStatus()== 20) {
                    viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                }
            }

            // The creation time is formatted as day then month. A record created on 5 March gives
            // "05 03", and appending "月" yields "05 03月".
            Date date=new Date(model.getCreated());
            SimpleDateFormat format1 = new SimpleDateFormat("dd MM");
            String day = format1.format(date);
            SpannableString ss = new SpannableString(day + "月");
            // Span 0..2 covers only the two day digits, so in "05 03月" the "05" is drawn at 1.8
            // times the normal size.
            ss.setSpan(new RelativeSizeSpan(1.8f), 0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//为了放大日期数字的字体大小
            viewHolder.mPostDate.setText(ss);

            // The time of day is shown separately with seconds, for example "14:05:09".
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
            String time = format2.format(date);
            viewHolder.mDateTv.setText(time);

            // A single coloured prefix instance is appended at the start of every message line and
            // every history line below.
            SpannableString ss2 = new SpannableString(" ◇ ");
            ss2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(viewHolder.mView.getContext(), R.color.textPrimary)), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A null message list is treated the same as an empty one: msg_count stays 0.
            msgQuery = model.getMessage();
            int msg_count=0;
            if(msgQuery != null ) msg_count = msgQuery.size();
            // Rows built during a previous bind of this recycled holder are removed; otherwise
            // message rows from other records would pile up.
            viewHolder.mMsgLayout.removeAllViews();//清除之前的View
            if(msg_count>0) {
                // The container holds a header line followed by one TextView per message.
                LinearLayout ll1 = new LinearLayout(viewHolder.mView.getContext());
                ll1.setLayoutParams(cmtLayoutParams);
                ll1.setOrientation(LinearLayout.VERTICAL);
                viewHolder.mMsgLayout.addView(ll1);

                TextView cmt_view1 = new TextView(viewHolder.mView.getContext());
                cmt_view1.setMovementMethod(LinkMovementMethod.getInstance());
                cmt_view1.setLayoutParams(cmtTextParams);
                SpannableString ss1 = new SpannableString("审核信息");
                ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(viewHolder.mView.getContext(), R.color.textPrimary)), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cmt_view1.append(ss1);
                ll1.addView(cmt_view1);

                // With 3 messages the rows are built for indices 2, 1 and 0, in that order.
                for (int i = msgQuery.size()-1; i >=0; i--) {//逆序显示，最新的消息显示在最上面

                        TextView cmt_view = new TextView(viewHolder.mView.getContext());
                        cmt_view.setMovementMethod(LinkMovementMethod.getInstance());
                        cmt_view.setLayoutParams(cmtTextParams);
                        cmt_view.setPadding(0, UnitConverterUtils.dip2px(viewHolder.mView.getContext(), 8), 0, 0);

                        cmt_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                        Boolean isMyComment = false;
                        // The row counts as the user's own when the message author id equals the
                        // current user's id. This decides whether the row is clickable for a
                        // non-admin.
                        if (msgQuery.get(i).getUserId().equals(mUser.getUserId())) {
                            isMyComment = true;
                        }

                        String comment = msgQuery.get(i).getMessage();
                        cmt_view.append(ss2);
                        cmt_view.append(comment);
                        cmt_view.append(" ");

                        String realName = msgQuery.get(i).getRealName();
                        // The author name is added only when present, as a clickable span styled
                        // by UserInfoClickableSpan.
                        if (realName != null) {
                            UserInfoClickableSpan userInfoClickableSpan = new UserInfoClickableSpan(msgQuery.get(i).getUserId());
                            SpannableString nameSs = new SpannableString(realName);
                            nameSs.setSpan(userInfoClickableSpan, 0, realName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            cmt_view.append(nameSs);
                            cmt_view.append(" ");
                        }

                        // The message time is shown in grey as month-day and time, for example
                        // "03-05 14:05:09".
                        String createdDate = TimeUtils.formatLong(msgQuery.get(i).getCreated(), "MM-dd HH:mm:ss");
                        SpannableString ss4 = new SpannableString(createdDate);
                        ss4.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, createdDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cmt_view.append(ss4);

                        // Final copies are needed so the anonymous click listener can capture
                        // these per-row values.
                        final Boolean isMyComment0 = isMyComment;

                        final boolean isManager = viewHolder.mItem.getUserId().equals(mUser.getUserId());
                        final String msgId = msgQuery.get(i).getId();
                        final String realName2 = msgQuery.get(i).getRealName();

                        cmt_view.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // LinkMovementMethod selects a link's text while it is touched, so
                                // start and end of -1 mean the tap was not on the author name
                                // span. The row action fires only for plain taps.
                                if (cmt_view.getSelectionStart() == -1 && cmt_view.getSelectionEnd() == -1) {
                                    // Only the message author or an admin can act on a message.
                                    if (isMyComment0 || mUser.isRole("admin")) {
                                        if (mListener != null) {
                                            // Mode 1 is always passed here. position is the
                                            // adapter position captured when this card was bound.
                                            mListener.onListMessageInteraction(position,  msgId, 1);
                                        }
                                    }
                                }
                            }
                        });
                       ll1.addView(cmt_view);

                    }

            }
            // The whole message area is hidden when the record has no messages.
            if(msg_count==0){
                viewHolder.mMsgLayout.setVisibility(View.GONE);
            }
            else{
                viewHolder.mMsgLayout.setVisibility(View.VISIBLE);
            }

            // A missing history bean leaves sameQuery null, which counts as zero entries.
            List<WorkPlaceAssessListViewModel.AssessBean.QueryBean.SameBean.SameQueryBean> sameQuery = null;
            if (viewHolder.mItem.getSameBean() != null) {
                sameQuery = viewHolder.mItem.getSameBean().getQuery();
            }
            int msg_sameQuery = 0;
            if (sameQuery != null) msg_sameQuery = sameQuery.size();
            viewHolder.mSimLayout.removeAllViews();//清除之前的View
            // History is shown only when there are entries and the record's isSameOpen flag is
            // set. Otherwise the area is hidden in the else branch.
            if (msg_sameQuery > 0 && viewHolder.mItem.isSameOpen()) {
                // 4dp converted to pixels, used as the padding for the header and for each history
                // line.
                int padVal = ScreenUtils.dip2px(viewHolder.mView.getContext(), 4f);
                viewHolder.mSimLayout.setVisibility(View.VISIBLE);

                LinearLayout ll1 = new LinearLayout(viewHolder.mView.getContext());
                ll1.setLayoutParams(sameLayoutParams);
                ll1.setOrientation(LinearLayout.VERTICAL);
                viewHolder.mSimLayout.addView(ll1);

                TextView cmt_view1 = new TextView(viewHolder.mView.getContext());
                cmt_view1.setMovementMethod(LinkMovementMethod.getInstance());
                cmt_view1.setLayoutParams(cmtTextParams);
                SpannableString ss5 = new SpannableString("分类历史测评(TOP 10)");
                ss5.setSpan(new ForegroundColorSpan(ContextCompat.getColor(viewHolder.mView.getContext(), R.color.textPrimary)), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                cmt_view1.append(ss5);
                cmt_view1.setPadding(0, 0, 0, padVal);
                ll1.addView(cmt_view1);

                // Each entry's TextView is added to the container before its text is filled in.
                // Any image grid for the entry is added after it, so the grid sits below its text.
                for (int i = 0; i < msg_sameQuery; i++) {

                    TextView con_tv = new TextView(viewHolder.mView.getContext());
                    con_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    con_tv.setLayoutParams(cmtTextParams);
                    con_tv.setPadding(padVal, padVal, padVal, padVal);
                    con_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    ll1.addView(con_tv);
                    String comment =  sameQuery.get(i).getContents();
                    // Null or empty contents are replaced by a fixed placeholder text so the line
                    // never starts blank.
                    if (comment == null || comment.length() == 0 ) {
                        comment = "无测评说明。";
                    }

                    con_tv.append(ss2);
                    con_tv.append(comment);
                    con_tv.append(" ");


                    String statusName =  sameQuery.get(i).getStatusName();
                    SpannableString ss6 = new SpannableString(statusName);
                    int status = sameQuery.get(i).getStatus();
                    // Statuses not listed below, such as 3, keep this default text colour. 0 is
                    // azure, 1 green, 10 drab green, and 2 or 20 orange.
                    int statusColor = ContextCompat.getColor(viewHolder.mView.getContext(), R.color.textPrimary);
                    if ( status == 0) {//待审核
                        statusColor = ContextCompat.getColor(viewHolder.mView.getContext(), R.color.azure);
                    } else if (status == 1) {//已审核
                        statusColor = ContextCompat.getColor(viewHolder.mView.getContext(), R.color.text_green);
                    } else if (status == 10) {//已申诉
                        statusColor = ContextCompat.getColor(viewHolder.mView.getContext(), R.color.drab_green);
                    }
                    else if (status == 2 || status == 20) {//申诉被退回,审核被退回
                        statusColor = ContextCompat.getColor(viewHolder.mView.getContext(), R.color.text_orange);
                    }

                    ss6.setSpan(new ForegroundColorSpan( statusColor), 0, statusName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                     con_tv.append(ss6);
                    con_tv.append(" ");

                    String createdDate =  TimeUtils.formatLong( sameQuery.get(i).getCreated(), "MM-dd HH:mm:ss");
                    SpannableString ss4 = new SpannableString(createdDate);
                    ss4.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, createdDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    con_tv.append(ss4);

                    // A grid is created only when the entry's isShowImage flag is set. If it has
                    // no URLs, the grid is still added but set to GONE.
                    if( sameQuery.get(i).isShowImage()){
                       NoScrollGridView gridView = new NoScrollGridView(viewHolder.mView.getContext());
                       gridView.setLayoutParams(sameLayoutParams);

                        final int gridSpacing = UnitConverterUtils.dip2px(viewHolder.mView.getContext(), 4);

                        gridView.setHorizontalSpacing( gridSpacing );
                        gridView.setVerticalSpacing( gridSpacing  );
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

                        List<String> imageUrls=  sameQuery.get(i).getImageUrls();
                        if ( imageUrls != null &&  imageUrls.size()>0 ) {
                            gridView.setVisibility(View.VISIBLE);
                            NineImagesAdapter adapter = new NineImagesAdapter(  viewHolder.mView.getContext() ,  imageUrls ,gridView);
                            gridView.setAdapter(adapter);
                        }
                        else{
                            gridView.setVisibility(View.GONE);
                        }
                       ll1.addView(gridView);

                    }

                    final String csId =sameQuery.get(i).getId();
                    // The entry index inside the history list is reported together with the card
                    // position.
                    final int itemPosition = i;
                    con_tv.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (con_tv.getSelectionStart() == -1 && con_tv.getSelectionEnd() == -1) {
                                if (mListener != null) {
                                    mListener.onSameAssessItemInteraction(position,itemPosition);
                                }
                            }
                        }
                    });

                }


            }
            else {

                viewHolder.mSimLayout.setVisibility(View.GONE);
            }

            // The score is shown with a suffix, for example 85 becomes "85分".
            viewHolder.mScoreTv.setText(model.getScore()+"分");
            viewHolder.mCatNameTv.setText(model.getCatName());
            // The content view is hidden when the text is null or empty, so it takes no space.
            if(model.getContents()!=null&&model.getContents().length() > 0) {
                viewHolder.mContentTv.setText(model.getContents());
                viewHolder.mContentTv.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.mContentTv.setVisibility(View.GONE);
            }

            viewHolder.mRealNameTv.setText(model.getRealName());

            // stringToList always returns a new ArrayList, so the clear() below does not touch the
            // model's data.
            List<String> imageUrls = stringToList(model.getImageUrls());

            //媒体中是否有图视频？
            int mediaType = 1;

            // A video takes priority: the image list is replaced by the single cover URL and the
            // card switches to single-image mode.
            if(model.getVideo() != null) {
                imageUrls.clear();
                imageUrls.add( model.getVideo().getCoverUrl());

                mediaType = 2;

            }

            // Image mode shows the URLs in the nine-image grid, or hides the grid when there are
            // none. The single-image frame is always hidden in this mode.
            if(mediaType ==1) {

                if (imageUrls.size() > 0) {
                    viewHolder.mImagesGv.setVisibility(View.VISIBLE);

                    NineImagesAdapter adapter = new NineImagesAdapter(  viewHolder.mView.getContext() ,  imageUrls ,viewHolder.mImagesGv );
                    viewHolder.mImagesGv.setAdapter(adapter);

                } else {

                    viewHolder.mImagesGv.setVisibility(View.GONE);
                }

                viewHolder.mSingleImageLayout.setVisibility(View.GONE);

            }
            else if(mediaType ==2){
                viewHolder.mSingleImageLayout.setVisibility(View.VISIBLE);
                // The cover is capped at two thirds of mGridWidth. For a grid width of 726 px, the
                // cap is 726 - 726/3 = 484 px in both directions.
                viewHolder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth / 3);
                viewHolder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth / 3);
                // The play icon stays hidden until the cover finishes loading, so a recycled card
                // does not show it over a blank or stale image.
                viewHolder.mVideoPlayIv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(imageUrls.get(0), viewHolder.mSingleImageIv,new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Once the bitmap is in, the image view's parent is set to wrap its width,
                        // and the play icon is shown.
                        View fl = (View)view.getParent();
                        android.view.ViewGroup.LayoutParams lp = fl.getLayoutParams();

                        lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                        fl.setLayoutParams(lp);
                        viewHolder.mVideoPlayIv.setVisibility(View.VISIBLE);

                    }
                });

                viewHolder.mImagesGv.setVisibility(View.GONE);

            }




           // Delete reports mode 1 and pass reports mode 2 through the same callback. Back and
           // history use their own callbacks with only the card position.
           viewHolder.mDeleteBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if(mListener!= null){
                    mListener.onAssessListInteraction(model, position,1);
                }
                }
            });

            viewHolder.mPassBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!= null){
                        mListener.onAssessListInteraction(model, position, 2);
                    }
                }
            });

            viewHolder.mBackBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!= null){
                        mListener.onBackAssessInteraction(position);
                    }
                }
            });

            viewHolder.mSameBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!= null){
                        mListener.onSameAssessInteraction( position);
                    }
                }
            });

            // The news button label toggles between open and close display depending on getIsNews.
            // The mark-news label is visible only for records already marked as news.
            viewHolder.mSetNewsBtn.setEnabled(true);
            if(viewHolder.mItem.getIsNews()) {
                viewHolder.mSetNewsBtn.setText("关闭展示");
                viewHolder.mMarkNewsStatusTv.setVisibility(View.VISIBLE);

            }else {
                viewHolder.mSetNewsBtn.setText("前台展示");
                viewHolder.mMarkNewsStatusTv.setVisibility(View.GONE);
            }

            viewHolder.mSetNewsBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!= null){
                        mListener.onListSetNewsInteraction( v,position);
                    }
                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // One extra row is always reserved for the footer. With 0 records the count is 1 and that
        // row gets EMPTY_VIEW.
        return mValues.size()+1;
    }


    /**
     * Splits a comma-separated URL string. "a,b" gives [a, b], and null or "" gives an empty list.
     * String.split drops trailing empty parts, so "a,b," also gives [a, b], while ",a" gives ["",
     * a].
     */
    private List<String> stringToList(String str){

        List<String> data = new ArrayList<>();

        if(str!=null && str.length()>0){
            String[] parts = str.split(",");

            for(int i=0;i<parts.length;i++){
                data.add(parts[i]);
            }
        }
        return data;
    }

    /**
     * Styles an author name as a coloured link without underline. Tapping it only shows a toast.
     */
    private class UserInfoClickableSpan extends ClickableSpan {
        private String mUserId;

        public UserInfoClickableSpan(String userId) {
            mUserId = userId;
        }

        @Override
        public void onClick(View view) {

            // No navigation happens; the user only sees a long toast message.
            Toast.makeText(view.getContext(),"用户记录暂不可看",Toast.LENGTH_LONG).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling first; the colour and underline are
            // then overridden.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5c87b2"));//设置文字颜色
            ds.setUnderlineText(false);//去掉下画线
        }
    }


    /**
     * Holds the card's views looked up once at creation, along with the record currently bound to
     * it.
     */
    public class ImageAndTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPostDate;
        public final TextView mPassStatusTv;
        public final TextView mMarkNewsStatusTv;
 
        public final TextView mPlaceNameTv;
        public final TextView mCatNameTv;
        public final GridView mImagesGv;

        public final TextView mDateTv;
 
        private final TextView mScoreTv;
        public final TextView mRealNameTv;
        public final TextView mContentTv;
        private final Button mPassBtn;
        private final Button mDeleteBtn;
        private final TextView mMessageTv;
        private final Button mBackBtn;
        private final Button mSameBtn;
        private final Button mSetNewsBtn;
        private final LinearLayout mMsgLayout;
        private final LinearLayout mSimLayout;
        private final FrameLayout mSingleImageLayout;
        private final ImageView mSingleImageIv;
        private final ImageView mVideoPlayIv;
        /**
         * Layout-default texts captured at creation so onBindViewHolder can restore them on every
         * rebind.
         */
        private final CharSequence mPassBtnText;
        private final CharSequence mMarkNewsText;
        public  WorkPlaceAssessListViewModel.AssessBean.QueryBean mItem;

        public ImageAndTextViewHolder(View view) {
            super(view);
            mView = view;
             mPostDate = (TextView) view.findViewById(R.id.item_post_date_tv);
            mPassStatusTv = (TextView) view.findViewById(R.id.item_passStatus_tv);
            mMarkNewsStatusTv = (TextView) view.findViewById(R.id.item_mark_news_tv);
            mPlaceNameTv = (TextView) view.findViewById(R.id.item_place_name_tv);
            mCatNameTv =(TextView) view.findViewById(R.id.item_cat_name_tv);
            mContentTv =(TextView) view.findViewById(R.id.item_content_tv);
            mImagesGv = (GridView) view.findViewById(R.id.images_gv);
            mDateTv = (TextView) view.findViewById(R.id.item_date_tv);
          
            mScoreTv = (TextView) view.findViewById(R.id.item_score_tv);
            mRealNameTv = (TextView) view.findViewById(R.id.item_realname_tv);
            mPassBtn = (Button) view.findViewById(R.id.pass_btn);
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            mMessageTv= (TextView) view.findViewById(R.id.item_message_tv);
            mBackBtn= (Button) view.findViewById(R.id.back_btn);
            mSameBtn= (Button) view.findViewById(R.id.same_btn);
            mSetNewsBtn= (Button) view.findViewById(R.id.set_news_btn);
            mMsgLayout = (LinearLayout) view.findViewById(R.id.message_layout);
            mSimLayout = (LinearLayout) view.findViewById(R.id.similar_layout);
            mSingleImageLayout = (FrameLayout) view.findViewById(R.id.single_image_layout);
            mSingleImageIv = (ImageView) view.findViewById(R.id.single_image_iv);
            mVideoPlayIv = (ImageView) view.findViewById(R.id.video_play_iv);
            mPassBtnText = mPassBtn.getText();
            mMarkNewsText = mMarkNewsStatusTv.getText();
            mItem = null;

            // One Intent is created per holder and reused. Each click overwrites its "video" extra
            // before starting the player.
            final Intent  intent = new Intent(mView.getContext(), SuperVideoPlayerActivity.class);
            final Context  context = mView.getContext();
            mSingleImageLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    TCVideoInfo videoInfo = new TCVideoInfo();
                    videoInfo.title = "";
                    // mItem is read at click time, so this plays the video of the record currently
                    // bound. The frame is made visible only when getVideo() is non-null.
                    videoInfo.playurl = mItem.getVideo().getFileUrl();
                    videoInfo.headpic = mItem.getVideo().getCoverUrl();
                    videoInfo.fileid = mItem.getVideo().getFileId();
                    videoInfo.review_status=1;
                    intent.putExtra("video", videoInfo);
                    context.startActivity(intent);

                }
            });
        }


    }

    /**
     * Looks up the image view with id image_iv on first request and keeps it, so repeated getView
     * calls avoid findViewById.
     */
    public class ImageCacheView{
        private View baseView;
        private ImageView imageView;

        public ImageCacheView(View baseView) {
            this.baseView = baseView;
        }
        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) baseView.findViewById(R.id.image_iv);
            }
            return imageView;
        }

    }

    /**
     * Callbacks for the host. In onAssessListInteraction, mode 1 means delete and mode 2 means
     * pass. pid is the card's adapter position and mpos is an index in the category-history list.
     */
    public interface OnListListener {
        public void onAssessListInteraction( WorkPlaceAssessListViewModel.AssessBean.QueryBean item, int pid, int mode);
        public void onListMessageInteraction(int pid, String msgId, int mode);
        public void onListShowImageInteraction(View view, int pid, ArrayList<String> imgList);
        public void onSameAssessInteraction(int pid);
        public void onBackAssessInteraction(int pid);
        public void onSameAssessItemInteraction( int pid,int  mpos);
        public void onListSetNewsInteraction(View view, int pid);

    }

    /**
     * Replaces the listener given to the constructor. Passing null silences all click callbacks.
     */
    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    /**
     * ArrayAdapter that shows image URLs in a GridView using the adapter's shared ImageLoader and
     * display options.
     */
    class ImagesAdapter extends ArrayAdapter<String> {
        private List<String> mImages;
        private Context mContent;
        private GridView gridView;
        public ImagesAdapter(Context content, List<String> imgList,GridView gv) {
            super(content, 0, imgList);
            gridView = gv;
            mContent = content;
            mImages = imgList;

        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent){

            ImageCacheView cache = null;

            // A new item view is inflated only when there is no recycled view, and its
            // ImageCacheView is kept as the view's tag. Recycled views reuse that cached lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContent).inflate(R.layout.layout_image_show_item, null);
                cache = new ImageCacheView(convertView);
                convertView.setTag(cache);
            } else {
                cache = (ImageCacheView) convertView.getTag();
            }
            String imgUrl = mImages.get(pos);

            // Each URL is rewritten through ImageUtils.changeImageSizeUrl with 240 and true before
            // loading.
            imgUrl =ImageUtils.changeImageSizeUrl( imgUrl,240,true);

            ImageView imageView = cache.getImageView();
            // An empty URL leaves the cell invisible but still in place, so the grid layout keeps
            // its shape.
            if(imgUrl.length()>0) {
                mImageLoader.displayImage(imgUrl, imageView, mImageOptions);
            }else{
                imageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }


    /**
     * Footer row with three alternative subviews: loading, end of list and network error.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
            private final View mLoadingViewstubstub;
           private final View mEndViewstub;
            private final View mNetworkErrorViewstub;

            public FooterViewHolder(View itemView) {
                super(itemView);
                // findViewById may return null if the layout lacks an id, which is why setAllGone
                // checks each view.
                mLoadingViewstubstub = itemView.findViewById(R.id.loading_content);
                mEndViewstub = itemView.findViewById(R.id.end_viewstub);
                mNetworkErrorViewstub = itemView.findViewById(R.id.network_error_viewstub);
                //初始化
                setData(LoadingFooter.FooterState.Normal);
            }

            /**
             * Every state first hides all three subviews, then shows at most one. Normal shows
             * none, so at most one footer message is visible at a time.
             */
            public void setData(LoadingFooter.FooterState state) {
                // Logs each state change under the tag "TAG".
                Log.d("TAG", "reduAdapter" + state);
                switch (state) {
                    case Normal:
                        setAllGone();
                        break;
                    case Loading:
                        setAllGone();
                        mLoadingViewstubstub.setVisibility(View.VISIBLE);
                        break;
                    case TheEnd:
                        setAllGone();
                        mEndViewstub.setVisibility(View.VISIBLE);
                        break;
                    case NetWorkError:
                        setAllGone();
                        mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            /**
             * Hides every subview that was found, skipping null ones.
             */
            public void setAllGone() {
                if (mLoadingViewstubstub != null) {
                    mLoadingViewstubstub.setVisibility(View.GONE);
                }
                if (mEndViewstub != null) {
                    mEndViewstub.setVisibility(View.GONE);
                }
                if (mNetworkErrorViewstub != null) {
                    mNetworkErrorViewstub.setVisibility(View.GONE);
                }
            }
        }
 

}
