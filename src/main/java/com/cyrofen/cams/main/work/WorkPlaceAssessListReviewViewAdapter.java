/*
 * Renders a list of assessment records as RecyclerView cards, followed by one trailing footer row
 * that shows paging state. Each record's card shows status, date, text, images or a video cover,
 * review messages and an optional history list. Controls are enabled or disabled according to the
 * current user's admin role and the record's status code. Each card action is reported to the
 * OnListListener together with the adapter position it was bound at. The caller sets the footer
 * through setFooterState, and that state is applied the next time the footer row is bound.
 */
package com.cyrofen.cams.main.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.extended.NoScrollGridView;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.video.TCVideoInfo;
import com.cyrofen.cams.video.SuperVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkPlaceAssessListReviewViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list object itself, so changes the caller makes to that
     * list appear here after a notify call.
     */
    private final List<WorkPlaceAssessListViewModel.AssessBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Pending footer state. It is set by setFooterState, applied and then cleared by the next
     * footer bind.
     */
    private ListFooterModel.FooterState mFooterState;
    private String mFooterMessage;

    /**
     * Read once in the constructor. Every role and user-id check during binding uses this
     * instance.
     */
    public GUserModel mUser;
    private ImageLoader mImageLoader;
    /**
     * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, with no alpha. Thumbnails are
     * also kept in the memory cache.
     */
    private DisplayImageOptions mImageOptions;

    /**
     * Overwritten at the start of each card's message section, so it only holds the messages of
     * the most recently bound record.
     */
    private List<WorkPlaceAssessListViewModel.AssessBean.QueryBean.MessageBean> msgQuery;
    /**
     * These LayoutParams objects are shared by every view created during binding. They are only
     * changed inside the constructor, so sharing them gives every such view the same size and
     * margins.
     */
    private LinearLayout.LayoutParams cmtLayoutParams;
    private LinearLayout.LayoutParams sameLayoutParams;
    private LinearLayout.LayoutParams cmtTextParams;
    private int singleImageMax = 0;
    private boolean isMultiple;

    private int mScreenWidth;
    /**
     * Width available to the image area. Set in onCreateViewHolder and used when binding to cap
     * the size of the video cover.
     */
    private int mGridWidth;

    /**
     * View type codes. The footer code is kept well away from the normal code, and EMPTY_VIEW is
     * only reported when the list has no records.
     */
    private final static int NORMAL_VIEW = 1;
    private final static int FOOTER_VIEW = 999;
    private final static int EMPTY_VIEW = 0;

    public FooterViewHolder mFooterViewHolder;

    public WorkPlaceAssessListReviewViewAdapter(List<WorkPlaceAssessListViewModel.AssessBean.QueryBean> items, OnListListener listener) {
        mValues = items;
        mListener = listener;
        mUser = MyApplication.getInstance().getUser_2();
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
        cmtLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this gap is 4px on every screen density.
        cmtLayoutParams.setMargins(0, 4, 0, 0);

        sameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sameLayoutParams.setMargins(0, 4, 0, 0);

        cmtTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    }

    /**
     * The footer is the one position just past the last record. With an empty list, position 0 is
     * the footer.
     */
    private boolean isFooterView(int position){
        if(position == mValues.size()){
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // This check comes first, so the only row of an empty list reports EMPTY_VIEW instead of
        // FOOTER_VIEW.
        if(mValues.size()==0)
            return EMPTY_VIEW;
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }
        return NORMAL_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Recomputed on every holder creation. Binding runs only after at least one holder has
        // been created, so mGridWidth is set before the video branch reads it.
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());

        //计算图片宽度
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(), 118);

        // Any other type, EMPTY_VIEW included, falls through to the footer layout, so an empty
        // list still shows a footer.
        if (viewType == NORMAL_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_work_place_assess_item_review, parent, false);
            return new ImageAndTextViewHolder(view);
        }


        // footer view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false);
        // Kept in a public field so outside code can reach the most recently created footer.
        // onBindViewHolder updates it again on every footer bind.
        mFooterViewHolder = new FooterViewHolder(view);
        return mFooterViewHolder;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ImageAndTextViewHolder) {
            final WorkPlaceAssessListViewModel.AssessBean.QueryBean model = mValues.get(position);
            ImageAndTextViewHolder textViewHolder=(ImageAndTextViewHolder)holder;
            ((ImageAndTextViewHolder) holder).mItem = model;

            ((ImageAndTextViewHolder) holder).mPlaceNameTv.setText(model.getPlaceName());
            ((ImageAndTextViewHolder) holder).mCatNameTv.setText(model.getCatName());
            ((ImageAndTextViewHolder) holder).mPassStatusTv.setText(model.getStatusName());

            // With zero history the button is disabled and reads 0. Otherwise it shows the count,
            // for example 7 produces a label ending in (7), and it stays clickable.
            if(model.getCatHistoryCount()==0){
                ((ImageAndTextViewHolder) holder).mSameBtn.setText("分类历史(0)");
                ((ImageAndTextViewHolder) holder).mSameBtn.setEnabled(false);
            }else{
                ((ImageAndTextViewHolder) holder).mSameBtn.setText("分类历史("+model.getCatHistoryCount()+")");
                ((ImageAndTextViewHolder) holder).mSameBtn.setEnabled(true);
            }

            ((ImageAndTextViewHolder) holder).mPassBtn.setEnabled(true);
            ((ImageAndTextViewHolder) holder).mPassBtn.setText("通过");

            ((ImageAndTextViewHolder) holder).mBackBtn.setEnabled(true);
            ((ImageAndTextViewHolder) holder).mBackBtn.setText("退回");

            ((ImageAndTextViewHolder)holder).mDeleteBtn.setEnabled(true);
            // Holders are recycled, so the buttons above are re-enabled and relabelled, and the
            // label text is restored from its layout default, before the role branches change only
            // some of them. Without this reset, a card would keep a disabled button from a record
            // bound earlier.
            textViewHolder.mMarkNewsStatusTv.setText(textViewHolder.mMarkNewsDefaultText);
            //后台管理员
            if(mUser.isRole("admin")) {
                // Admin branch. Status 1 only relabels the pass button, status 20 disables pass
                // and back, and status 0 with the news flag shows the label text. Other codes,
                // such as 3, keep the reset defaults.
                if (model.getStatus() == 1) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);
                    ((ImageAndTextViewHolder) holder).mPassBtn.setText("待审");
                } else if (model.getStatus() == 0) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);
                    if(textViewHolder.mItem.getIsNews())
                        textViewHolder.mMarkNewsStatusTv.setText("将公开");
                } else if (model.getStatus() == 2) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                } else if (model.getStatus() == 10) {
                    ((ImageAndTextViewHolder)holder).mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);
                }else if (model.getStatus() == 20) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                    ((ImageAndTextViewHolder) holder).mPassBtn.setEnabled(false);
                    ((ImageAndTextViewHolder) holder).mBackBtn.setEnabled(false);
                }

            }//普通用户
            else{
                // Non-admin branch. Status 1 disables pass, back and delete, statuses 2 and 3
                // disable pass and back, and status 10 relabels the pass button. Unlike the admin
                // branch, status 20 leaves every button enabled.
                if (model.getStatus() == 1) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);
                    ((ImageAndTextViewHolder) holder).mPassBtn.setEnabled(false);
                    ((ImageAndTextViewHolder) holder).mBackBtn.setEnabled(false);
                    ((ImageAndTextViewHolder) holder).mDeleteBtn.setEnabled(false);
                } else if (model.getStatus() == 0) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);
                    if (textViewHolder.mItem.getIsNews())
                        textViewHolder.mMarkNewsStatusTv.setText("将公开");
                } else if (model.getStatus() == 2 || model.getStatus() == 3 ) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                    ((ImageAndTextViewHolder) holder).mPassBtn.setEnabled(false);
                    ((ImageAndTextViewHolder) holder).mBackBtn.setEnabled(false);
                } else if (model.getStatus() == 10) {
                    ((ImageAndTextViewHolder)holder).mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);
                    ((ImageAndTextViewHolder)holder).mPassBtn.setText("待审");
                }else if (model.getStatus() == 20) {
                    ((ImageAndTextViewHolder) holder).mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                }
            }

            //发布时间，日月分开显示
            Date currentDate = new Date(model.getCreated());
            // SimpleDateFormat uses the device's default locale and time zone. A record created on
            // 5 March formats as "05 03", and the month suffix is then appended.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd MM");//引号除外字母被认为是时间格式
            String sdf = dayFormat.format(currentDate);
            SpannableString span = new SpannableString(sdf + "月");
            // The range 0 to 2 covers the two day digits, so in "05 03" plus the suffix only "05"
            // is enlarged.
            span.setSpan(new RelativeSizeSpan(1.8f), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//0-2这个区间字体变为1.8倍
            ((ImageAndTextViewHolder)holder).mPostDate.setText(span);

            //发布时间，时分秒
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");//引号除外字母被认为是时间格式
            // HH is the 24-hour clock, so 2:07:09 pm shows as 14:07:09.
            String hs = hourFormat.format(currentDate);
            ((ImageAndTextViewHolder)holder).mDateTv.setText(hs);

            ((ImageAndTextViewHolder)holder).mContentTv.getTextSize();
            // Bullet prefix with its own colour. Every message row and every history row below
            // starts with it.
            SpannableString sssm=new SpannableString(" ◇ ");
            ForegroundColorSpan spanColor2 = new ForegroundColorSpan(ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.textPrimary));
            sssm.setSpan(spanColor2,0, sssm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            msgQuery = model.getMessage();
            // A null message list counts as zero, so the section is hidden below instead of
            // throwing.
            int size = msgQuery !=null? msgQuery.size() : 0;
            ((ImageAndTextViewHolder)holder).mMsgLayout.removeAllViews();
            // Builds a header line plus one TextView per message inside a new vertical container.
            // The removeAllViews call above drops the views of any record bound earlier.
            if(size>0){
                LinearLayout mMsgCmtLayout;
                {
                    mMsgCmtLayout = new LinearLayout(((ImageAndTextViewHolder)holder).mView.getContext());
                    mMsgCmtLayout.setLayoutParams(cmtLayoutParams);
                    mMsgCmtLayout.setOrientation(LinearLayout.VERTICAL);
                    ((ImageAndTextViewHolder)holder).mMsgLayout.addView(mMsgCmtLayout);
                    TextView mHeaderTv = new TextView(((ImageAndTextViewHolder)holder).mView.getContext());
                    mHeaderTv.setMovementMethod(LinkMovementMethod.getInstance());
                    mHeaderTv.setLayoutParams(cmtTextParams);
                    SpannableString ssh;
                    ssh=new SpannableString("审核信息");
                    ForegroundColorSpan spanColorW2 = new ForegroundColorSpan(ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.textPrimary));
                    ssh.setSpan(spanColorW2,0, ssh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHeaderTv.append(ssh);

                    mMsgCmtLayout.addView(mHeaderTv);

                    // Iterates from the last element to the first, so messages appear in reverse
                    // list order.
                    for (int i = msgQuery.size()-1; i >=0; i--) {
                        final TextView cmt_view = new TextView(((ImageAndTextViewHolder)holder).mView.getContext());
                        cmt_view.setMovementMethod(LinkMovementMethod.getInstance());
                        cmt_view.setLayoutParams(cmtTextParams);
                        cmt_view.setPadding(0, UnitConverterUtils.dip2px(((ImageAndTextViewHolder)holder).mView.getContext(), 8), 0, 0);  //4个参数按顺序分别是左上右下
                        cmt_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                        // True when the message's author id equals the current user's id. It is
                        // one of the two conditions that allow the message-click callback.
                        final boolean isMyUser = msgQuery.get(i).getUserId().equals(mUser.getUserId());
                        final String strTm = msgQuery.get(i).getMessage();
                        cmt_view.append(sssm);
                        cmt_view.append(strTm);
                        cmt_view.append(" ");

                        String strName=msgQuery.get(i).getRealName();
                        // The author name is optional. When it is present it becomes a clickable
                        // span, and when it is null the row shows only the text and time.
                        if(strName!=null){
                            SpannableString span1;
                            UserInfoClickableSpan uc = new UserInfoClickableSpan(msgQuery.get(i).getUserId());
                            span1 = new SpannableString(strName);
                            span1.setSpan(uc, 0, strName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            cmt_view.append(span1);
                            cmt_view.append(" ");
                        }

                        // The timestamp is appended last, in grey, for example "03-05 14:07:09".
                        String curTime= TimeUtils.formatLong(msgQuery.get(i).getCreated(), "MM-dd HH:mm:ss");
                        SpannableString ssTm = new SpannableString(curTime);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                        ssTm.setSpan(colorSpan,0,curTime.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cmt_view.append(ssTm);
                        final boolean isMyTopic = model.getUserId().equals(mUser.getUserId());
                        final String msgId = msgQuery.get(i).getId() ;
                        final String cmtNm = msgQuery.get(i).getRealName();
                        // LinkMovementMethod selects the span under a tap on a link. A selection
                        // of -1/-1 therefore means the tap missed the name span. Only then, and
                        // only for the message author or an admin, is the message reported with
                        // type 1.
                        cmt_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 防止span点击事件冲突
                                if (cmt_view.getSelectionStart() == -1 && cmt_view.getSelectionEnd() == -1) {
                                    if (isMyUser || mUser.isRole("admin")) {
                                        if (mListener != null) {
                                            mListener.onListMessageInteraction(position, msgId,1);
                                        }
                                    }
                                }
                            }
                        });
                        mMsgCmtLayout.addView(cmt_view);
                    }

                }
            }
            // An empty or missing message list hides the whole container, so no blank margin is
            // left behind.
            if(size==0){
                ((ImageAndTextViewHolder)holder).mMsgLayout.setVisibility(View.GONE);
            }else{
                ((ImageAndTextViewHolder)holder).mMsgLayout.setVisibility(View.VISIBLE);
            }

            // Either level can be null. Both cases give a size of zero and hide the history
            // section.
            List<WorkPlaceAssessListViewModel.AssessBean.QueryBean.SameBean.SameQueryBean> querySame = textViewHolder.mItem.getSameBean() != null?textViewHolder.mItem.getSameBean().getQuery():null;
            int sizeSame = querySame !=null?querySame.size():0;
            ((ImageAndTextViewHolder)holder).mSimLayout.removeAllViews();
            // History shows only when entries exist and the record's open flag is set. Otherwise
            // the container is emptied and hidden.
            if(sizeSame>0&&textViewHolder.mItem.isSameOpen()){
                // One spacing value, 4dp converted to pixels, used for the header's bottom gap and
                // for the padding on all four sides of each entry.
                final int mDivide=ScreenUtils.dip2px(((ImageAndTextViewHolder)holder).mView.getContext(), 4f);
                ((ImageAndTextViewHolder)holder).mSimLayout.setVisibility(View.VISIBLE);
                LinearLayout mMsgSameLayout;

                mMsgSameLayout = new LinearLayout(((ImageAndTextViewHolder)holder).mView.getContext());
                mMsgSameLayout.setLayoutParams(sameLayoutParams);
                mMsgSameLayout.setOrientation(LinearLayout.VERTICAL);
                ((ImageAndTextViewHolder)holder).mSimLayout.addView(mMsgSameLayout);

                TextView mHeaderTv = new TextView(((ImageAndTextViewHolder)holder).mView.getContext());
                mHeaderTv.setMovementMethod(LinkMovementMethod.getInstance());
                mHeaderTv.setLayoutParams(cmtTextParams);
                SpannableString ssh;
                ssh=new SpannableString("分类历史测评(TOP 10)");
                ForegroundColorSpan spanColorW2 = new ForegroundColorSpan(ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.textPrimary));
                ssh.setSpan(spanColorW2,0, ssh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHeaderTv.append(ssh);
                mHeaderTv.setPadding(0, 0, 0, mDivide);

                mMsgSameLayout.addView(mHeaderTv);

                // Each entry adds a text row and, when isShowImage is set, an image grid below it,
                // in the same container.
                for (int i = 0; i <sizeSame; i++) {
                    final int itemPosition=i;
                    final TextView same_tv = new TextView(((ImageAndTextViewHolder)holder).mView.getContext());
                    same_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    same_tv.setLayoutParams(cmtTextParams);
                    same_tv.setPadding(mDivide, mDivide, mDivide, mDivide);  //4个参数按顺序分别是左上右下
                    same_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    mMsgSameLayout.addView(same_tv);

                    String contents = querySame.get(i).getContents();
                    // Null or empty text is replaced with a fixed placeholder so the row never
                    // starts with a bare bullet.
                    if (contents == null || contents.length() == 0)
                        contents = "无测评说明。";

                    same_tv.append(sssm);
                    same_tv.append(contents);
                    same_tv.append(" ");


                    //注意：如果是三个字段连填，则需要每个字段首尾加空格
                    String stdName=querySame.get(i).getStatusName();

                    SpannableString ssStd = new SpannableString(stdName);
                    // Maps the entry's status to a colour: 0 azure, 1 green, 10 drab green, 2 or
                    // 20 orange. Any other code keeps textPrimary.
                    int showStatus=querySame.get(i).getStatus();
                    int sd_color=ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.textPrimary);
                    if(showStatus==0){
                        sd_color=ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.azure);
                    }else if(showStatus==1){
                        sd_color=ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.text_green);
                    }else if(showStatus==10){
                        sd_color=ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.drab_green);
                    }else if(showStatus==2||showStatus==20){
                        sd_color=ContextCompat.getColor(((ImageAndTextViewHolder)holder).mView.getContext(),R.color.text_orange);
                    }

                    ForegroundColorSpan colorSpan0 = new ForegroundColorSpan(sd_color);
                    ssStd.setSpan(colorSpan0,0,stdName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    same_tv.append(ssStd);
                    same_tv.append(" ");


                    String times= TimeUtils.formatLong(querySame.get(i).getCreated(), "MM-dd HH:mm:ss");
                    SpannableString ssTm = new SpannableString(times);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                    ssTm.setSpan(colorSpan,0,times.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    same_tv.append(ssTm);


                    // A new grid is built for each entry on each bind. The image URLs are
                    // converted to the 240-size thumbnail form first.
                    if(querySame.get(i).isShowImage()) {//显示附图
                        NoScrollGridView mImagesGv = new NoScrollGridView(((ImageAndTextViewHolder)holder).mView.getContext());
                        mImagesGv.setLayoutParams(sameLayoutParams);
                        int mSpaceHorizontal = UnitConverterUtils.dip2px(((ImageAndTextViewHolder)holder).mView.getContext(), 4);
                        mImagesGv.setHorizontalSpacing(mSpaceHorizontal);
                        mImagesGv.setVerticalSpacing(mSpaceHorizontal);
                        mImagesGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        ArrayList<String> urlsGrid = new ArrayList<>();
                        List<String> strGrids = querySame.get(i).getImageUrls();
                        if (strGrids != null && strGrids.size() > 0) {
                            for (int k = 0; k < strGrids.size(); k++) {
                                //显示缩略图
                                String path = ImageUtils.changeImageSizeUrl(strGrids.get(k).toString(), 240, true);
                                urlsGrid.add(path);
                            }
                        }
                        // One image uses 2 columns so it shows wider. Any other count uses 3
                        // columns.
                        if (urlsGrid.size() > 0) {
                            mImagesGv.setVisibility(View.VISIBLE);
                            //只有一张图时，显示两列宽度
                            if (urlsGrid.size() == 1)
                                mImagesGv.setNumColumns(2);
                            else
                                mImagesGv.setNumColumns(3);
                            // With 4 images, a null placeholder is inserted at index 2, giving [a,
                            // b, null, c, d]. In 3 columns this lays out as a b _ / c d, a 2x2
                            // look.
                            if (urlsGrid.size() == 4) {
                                //占位，使第三个变成第一个
                                urlsGrid.add(2, null);
                            }
                            mImagesGv.setAdapter(new ImagesAdapter(((ImageAndTextViewHolder)holder).mView.getContext(), urlsGrid, mImagesGv));
                            mImagesGv.setSelector(new ColorDrawable(0));
                            // Copy without placeholders, passed to the listener so its index
                            // matches the real image order.
                            final ArrayList<String> f_urls = new ArrayList<>();
                            for (int k = 0; k < urlsGrid.size(); k++) {
                                if (urlsGrid.get(k) != null)//占位，为空
                                    f_urls.add(urlsGrid.get(k));
                            }
                            // The grid's item position idx is mapped to its index in f_urls.
                            final ArrayList<String> f_grid = urlsGrid;
                            mImagesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View m_view, int idx, long id) {
                                    // Taps on the placeholder cell do nothing.
                                    if (f_grid.get(idx) == null)
                                        return;
                                    // Converts the grid index to an index in f_urls by subtracting
                                    // the placeholders before it. In [a, b, null, c, d], tapping
                                    // idx 3 gives 3 - 1 = 2, which is c.
                                    int realIdx = idx;
                                    for (int k = 0; k < idx; k++) {
                                        if (f_grid.get(k) == null)
                                            realIdx--;
                                    }
                                    mListener.onListShowImageInteraction(m_view, realIdx, f_urls);
                                }
                            });
                        } else {
                            mImagesGv.setVisibility(View.GONE);
                        }
                        mMsgSameLayout.addView(mImagesGv);
                    }
                    final String sameId=querySame.get(i).getId();
                    // A tap outside any span reports the record's position and the entry's index
                    // in the history list.
                    same_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 防止span点击事件冲突
                            if (same_tv.getSelectionStart() == -1 && same_tv.getSelectionEnd() == -1) {
                                if (mListener != null) {
                                    mListener.onSameAssessItemInteraction(position,itemPosition);
                                }
                            }
                        }
                    });
                }
            }else{
                ((ImageAndTextViewHolder)holder).mSimLayout.setVisibility(View.GONE);
            }

            ((ImageAndTextViewHolder)holder).mScoreTv.setText(model.getScore()+"分");
            ((ImageAndTextViewHolder)holder).mCatNameTv.setText(model.getCatName());
            // Text is shown only when non-null and non-empty. Otherwise the view is hidden.
            if(model.getContents()!=null && model.getContents().length()>0) {
                ((ImageAndTextViewHolder) holder).mContentTv.setText(model.getContents());
                ((ImageAndTextViewHolder) holder).mContentTv.setVisibility(View.VISIBLE);
            }else{
                ((ImageAndTextViewHolder) holder).mContentTv.setVisibility(View.GONE);
            }
            ((ImageAndTextViewHolder)holder).mRealNameTv.setText(model.getRealName());
            // Returns a new mutable list, which the video branch can clear and refill.
            List<String> strGrid = stringToList(model.getImageUrls());
            int type;
            // A video replaces any images: the list is reduced to the single cover URL, and the
            // card switches to the single-image frame.
            if(model.getVideo()!=null){
                strGrid.clear();
                //图片地址赋视频封面地址
                strGrid.add(model.getVideo().getCoverUrl());
                type=2;//视频
            }else{
                type=1;//图片
            }
            // Image mode shows the nine-image grid when URLs exist and hides the video frame.
            if (type == 1) {//图片模型
                if (strGrid.size() > 0) {
                    //显示所有图片
                    ((ImageAndTextViewHolder)holder).mImagesGv.setVisibility(View.VISIBLE);
                    ((ImageAndTextViewHolder)holder).mImagesGv.setAdapter(new NineImagesAdapter(((ImageAndTextViewHolder)holder).mView.getContext(), strGrid, ((ImageAndTextViewHolder)holder).mImagesGv));
                } else {
                    ((ImageAndTextViewHolder)holder).mImagesGv.setVisibility(View.GONE);
                }
                //视频
                ((ImageAndTextViewHolder)holder).mSingleImageLayout.setVisibility(View.GONE);
            }else if(type == 2){//视频模型
                ((ImageAndTextViewHolder)holder).mSingleImageLayout.setVisibility(View.VISIBLE);
                ((ImageAndTextViewHolder)holder).mVideoPlayIv.setVisibility(View.GONE);
                //设置宽高上限为图片区域宽度的2/3
                ((ImageAndTextViewHolder)holder).mSingleImageIv.setMaxWidth(mGridWidth-mGridWidth/3);
                ((ImageAndTextViewHolder)holder).mSingleImageIv.setMaxHeight(mGridWidth-mGridWidth/3);
                // The play icon is hidden until the cover loads, so it never shows over an empty
                // frame. The size cap is 2/3 of mGridWidth, rounded up: for 726, 726 - 242 = 484
                // px.
                ImageLoader.getInstance().displayImage(strGrid.get(0), ((ImageAndTextViewHolder)holder).mSingleImageIv, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //加载成功后设置图片宽度为图片实际宽度，否则显示区域
                        View parentView = (View) view.getParent();
                        // After a successful load, the image view's parent switches to
                        // wrap_content, so it shrinks to the cover instead of filling its laid-out
                        // width.
                        ViewGroup.LayoutParams params = parentView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        parentView.setLayoutParams(params);
                        ((ImageAndTextViewHolder) holder).mVideoPlayIv.setVisibility(View.VISIBLE);
                    }
                });
                ((ImageAndTextViewHolder)holder).mImagesGv.setVisibility(View.GONE);
            }

            ((ImageAndTextViewHolder)holder).mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete reports code 1 through onAssessListInteraction, which the pass button
                    // shares with code 2.
                    if (mListener != null) {
                        mListener.onAssessListInteraction(model, position, 1);
                    }
                }
            });


            ((ImageAndTextViewHolder)holder).mPassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Pass reports code 2 through the same callback as delete.
                        mListener.onAssessListInteraction(model, position, 2);
                    }
                }
            });

            ((ImageAndTextViewHolder)holder).mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The back button reports only the position. The listener looks up the
                        // record itself.
                        mListener.onBackAssessInteraction(position);
                    }
                }
            });

            ((ImageAndTextViewHolder)holder).mSameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Opens the history for this record. The history section itself is drawn
                        // only when the record's open flag is set on a later bind.
                        mListener.onSameAssessInteraction(position);
                    }
                }
            });

            ((ImageAndTextViewHolder)holder).mSetNewsBtn.setEnabled(true);
            // When the item isn't marked for display, the "将公开" label is hidden. The label's text
            // is reset to its layout default on bind and set in the status-0 branches above.
            if(textViewHolder.mItem.getIsNews()) {
                ((ImageAndTextViewHolder) holder).mSetNewsBtn.setText("关闭展示");
                ((ImageAndTextViewHolder) holder).mMarkNewsStatusTv.setVisibility(View.VISIBLE);
            }else{
                ((ImageAndTextViewHolder) holder).mSetNewsBtn.setText("前台展示");
                ((ImageAndTextViewHolder) holder).mMarkNewsStatusTv.setVisibility(View.GONE);
            }


            ((ImageAndTextViewHolder)holder).mSetNewsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the news flag. The button label and the marker visibility above
                    // reflect the flag as of this bind.
                    mListener.onListSetNewsInteraction(v, position);
                }
            });


        }else if(holder instanceof FooterViewHolder){
            // Applies pending state only when some was set. The message is applied only together
            // with a state.
            FooterViewHolder footerHolder = (FooterViewHolder)holder;
            if(mFooterState != null){
                footerHolder.setData(mFooterState);
                if(mFooterMessage != null){
                    footerHolder.setMessage(mFooterMessage);
                }
            }
            // Pending values are cleared after one use, so a later rebind without a new
            // setFooterState leaves the holder showing its last state.
            mFooterState = null;
            mFooterMessage = null;
            mFooterViewHolder = footerHolder;
        }

    }

    @Override
    public int getItemCount() {
        // There is always one row more than the records, for the footer. That row exists even when
        // the list is empty.
        return mValues.size() +1; // Add footer view
    }

    /**
     * Only replaces the state. A message set earlier and not yet used by a footer bind is kept and
     * shown with this state.
     */
    public void setFooterState(ListFooterModel.FooterState state){
        mFooterState = state;
    }

    public void setFooterState(ListFooterModel.FooterState state, String message){
        mFooterState = state;
        mFooterMessage = message;
    }

    /**
     * 逗号分隔的字符串转换为列表
     */
    private List<String> stringToList(String strs) {
        // Null or an empty string gives an empty list.
        List<String> urls = new ArrayList<>();
        if (strs != null && strs.length() > 0) {
            // String.split drops trailing empty pieces, so "a,,b," gives ["a", "", "b"].
            String[] str = strs.split(",");
            for (int i = 0; i < str.length; i++) {
                urls.add(str[i]);
            }
        }
        return urls;
    }

    /**
     * Replaces the listener. Callbacks check for null, except the image and set-news callbacks.
     */
    public void setOnListListener(OnListListener listener){
        mListener = listener;
    }
    /**
     * img+text组件
     * **/
    public class ImageAndTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPostDate;
        public final TextView mPassStatusTv;
        public final TextView mMarkNewsStatusTv;
        public final TextView mPlaceNameTv;
        public final TextView mCatNameTv;
        public final TextView mContentTv;
        public final GridView mImagesGv;
        public final TextView mDateTv;
        private final TextView mScoreTv;
        public final TextView mRealNameTv;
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
         * Text the label has in the layout, captured before any bind so onBindViewHolder can
         * restore it on recycled holders.
         */
        private final CharSequence mMarkNewsDefaultText;

        public WorkPlaceAssessListViewModel.AssessBean.QueryBean mItem;
        public ImageAndTextViewHolder(final View view) {
            super(view);
            mView = view;

            mPostDate = (TextView) mView.findViewById(R.id.item_post_date_tv);
            mPassStatusTv = (TextView) mView.findViewById(R.id.item_passStatus_tv);
            mMarkNewsStatusTv = (TextView) mView.findViewById(R.id.item_mark_news_tv);
            mMarkNewsDefaultText = mMarkNewsStatusTv.getText();
            mPlaceNameTv = (TextView) mView.findViewById(R.id.item_place_name_tv);
            mCatNameTv = (TextView) mView.findViewById(R.id.item_cat_name_tv);
            mContentTv = (TextView) mView.findViewById(R.id.item_content_tv);
            mImagesGv = (GridView) mView.findViewById(R.id.images_gv);
            mDateTv = (TextView) mView.findViewById(R.id.item_date_tv);
            mScoreTv= (TextView) mView.findViewById(R.id.item_score_tv);
            mRealNameTv = (TextView) mView.findViewById(R.id.item_realname_tv);
            mPassBtn = (Button) mView.findViewById(R.id.pass_btn);
            mDeleteBtn = (Button) mView.findViewById(R.id.delete_btn);
            mMessageTv = (TextView) mView.findViewById(R.id.item_message_tv);
            mBackBtn = (Button) mView.findViewById(R.id.back_btn);
            mSameBtn = (Button) mView.findViewById(R.id.same_btn);
            mSetNewsBtn = (Button) mView.findViewById(R.id.set_news_btn);
            mMsgLayout= (LinearLayout) mView.findViewById(R.id.message_layout);
            mSimLayout= (LinearLayout) mView.findViewById(R.id.similar_layout);
            mSingleImageLayout = (FrameLayout) mView.findViewById(R.id.single_image_layout);
            mSingleImageIv = (ImageView) mView.findViewById(R.id.single_image_iv);
            mVideoPlayIv = (ImageView) mView.findViewById(R.id.video_play_iv);
            mItem = null;
            // One Intent per holder, reused on each click. The "video" extra is overwritten each
            // time.
            final Intent intent = new Intent(mView.getContext(), SuperVideoPlayerActivity.class);
            final Context context =  mView.getContext();
            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mItem at click time, so it plays the record bound most recently. The
                    // frame is visible only when that record has a video, as set in
                    // onBindViewHolder.
                    TCVideoInfo videoInfo = new TCVideoInfo();
                    videoInfo.title = "";
                    videoInfo.playurl = mItem.getVideo().getFileUrl();// 视频地址
                    videoInfo.headpic = mItem.getVideo().getCoverUrl();// 视频封面地址
                    videoInfo.fileid = mItem.getVideo().getFileId();// 视频id
                    // review_status is set to 1 for every launch from this list.
                    videoInfo.review_status = 1;
                    intent.putExtra("video", videoInfo);
                    context.startActivity(intent);
                }
            });
        }

    }


    /**
     * 继承ArrayAdapter
     * **/
    class ImagesAdapter extends ArrayAdapter<String> {
        /**
         * Adapter for history image grids. Entries can be the null placeholder inserted for
         * 4-image layouts.
         */
        private Context mContent;
        private List<String> mImages;
        private GridView gridView;
        public ImagesAdapter(Context context, List<String> objects, GridView gridView) {
            // Resource id 0 is passed because getView below inflates its own layout and never uses
            // the ArrayAdapter default.
            super(context, 0, objects);
            this.gridView = gridView;
            mContent = context;
            mImages = objects;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            ImageCacheView cacheView;
            // Reuses the recycled cell and its cached lookup holder, inflating and tagging a new
            // one only when none is given.
            if(itemView == null){
                itemView = LayoutInflater.from(mContent).inflate(R.layout.layout_image_show_item, null);
                cacheView = new ImageCacheView(itemView);
                itemView.setTag(cacheView);
            }else{
                cacheView = (ImageCacheView) itemView.getTag();
            }
            String image = mImages.get(position);
            //显示缩略图
            image = ImageUtils.changeImageSizeUrl(image, 240, true);

            ImageView imageView = cacheView.getImageView();

            // An empty URL hides the image but keeps its cell, so the grid layout does not shift.
            if(image.length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(image, imageView, mImageOptions);
            }else{
                imageView.setVisibility(View.INVISIBLE);
            }
            return itemView;
        }
    }

    /**
     * Tag object for a grid cell that caches the ImageView lookup.
     */
    public class ImageCacheView{
        private View baseView;
        private ImageView imageView;
        public ImageCacheView(View view){
            baseView = view;
        }
        public ImageView getImageView(){
            // Looks the view up once on first use, then returns the cached reference.
            if(imageView == null){
                imageView = (ImageView) baseView.findViewById(R.id.image_iv);
            }
            return imageView;
        }
    }
    /**
     * 用户名点击
     */
    private class UserInfoClickableSpan extends ClickableSpan {

        private String mUserId;
        public UserInfoClickableSpan(String userId){
            mUserId = userId;
        }

        /**
         * The click only shows a toast. It does not open any user record.
         */
        @Override
        public void onClick(View widget) {
            Toast.makeText(widget.getContext(), "用户记录暂不可看", Toast.LENGTH_LONG).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the name in a fixed link colour without underline, overriding the defaults
            // applied by the super call.
            ds.setColor(Color.parseColor("#5c87b2"));
            ds.setUnderlineText(false);
        }
    }

    public interface OnListListener{
        /**
         * pass is 1 from the delete button and 2 from the pass button.
         */
        void onAssessListInteraction(WorkPlaceAssessListViewModel.AssessBean.QueryBean item, int position,int pass);
        void onBackAssessInteraction(int position);
        void onSameAssessInteraction(int position);
        void onSameAssessItemInteraction(int position,int sub_position);
        /**
         * Called with type 1 from message rows, and only for the message author or an admin.
         */
        void onListMessageInteraction(int position,String messageId,int type);
        /**
         * index points into urls, which has placeholders removed. It is not the grid cell
         * position.
         */
        void onListShowImageInteraction(View view, int index, ArrayList<String> urls);
        void onListSetNewsInteraction(View view,int position);
    }
}
