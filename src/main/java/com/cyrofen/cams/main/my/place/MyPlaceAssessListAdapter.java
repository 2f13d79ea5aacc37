/*
 * Binds a list of assessment records to a RecyclerView as one card per record, followed by one
 * footer row whose loading state is set through setFooterState. Each card's status value picks its
 * label background and whether edit and delete are enabled. Images show either as a grid or, when
 * a video is attached, as a single cover that opens a player. Button clicks go back to the
 * OnListListener with the position from the last bind. The sync button keeps an in-progress label
 * until the holder is rebound to a different record or the record is reported synced.
 */
package com.cyrofen.cams.main.my.place;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.my.place.MyPlaceAssessListModel;
import com.cyrofen.cams.video.TCVodSimplePlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPlaceAssessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held without copying. Every position below its size is a record and
     * position size is the footer, so changes to the list show only after a notify call.
     */
    private final List<MyPlaceAssessListModel.QueryBean> mValues;
    /**
     * May be null; every click handler checks it, and a click then does nothing.
     */
    private OnListListener mListener;
    private DisplayImageOptions mImageOptions;

    /**
     * Returned for position 0 of an empty list; onCreateViewHolder treats it like the footer, so
     * an empty list still shows one footer row.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int NORMAL_VIEW = 1;
    private static final int FOOTER_VIEW = 999;

    private boolean isMultiple;
    /**
     * Set when the footer binds, so setFooterState can update it directly; it stays null until the
     * footer has been bound once.
     */
    public FooterViewHolder mFooterViewHolder;
    /**
     * Pending footer state, applied when the footer binds and then turned back to Normal unless it
     * is TheEnd.
     */
    private ListFooterModel.FooterState mFooterState;

    private int singleImageMax = 0;
    /**
     * Screen width minus 118 dp, recomputed on every onCreateViewHolder; two thirds of it caps the
     * video cover size.
     */
    private int mGridWidth;
    private int mScreenWidth;
    
    /**
     * Reassigned to the current record's messages on each bind.
     */
    private List<MyPlaceAssessListModel.QueryBean.MessageBean> msgQuery;
    
    public MyPlaceAssessListAdapter(List<MyPlaceAssessListModel.QueryBean> items, OnListListener listener) {

        mValues = items;
        mListener = listener;

        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    // 判断当前item是否为footview
    private boolean isFooterView(int position) {
        // The footer sits at index size, one past the last record; for an empty list that is index
        // 0.
        return position == mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so an empty list reports EMPTY_VIEW at position 0 rather than
        // FOOTER_VIEW; both inflate the footer layout.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            return FOOTER_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    /**
     * Stores the state for the next footer bind and updates an already bound footer at once.
     * Returns that holder, which is null before the first footer bind.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        this.mFooterState = state;
        if (mFooterViewHolder != null) {
            mFooterViewHolder.setData(state);
            MyLog.d("FooterViewHolder", state.toString() + "");
        }
        return mFooterViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(), 118);

        // Every type but NORMAL_VIEW, including EMPTY_VIEW and FOOTER_VIEW, gets the footer
        // layout.
        if(viewType==NORMAL_VIEW){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_my_place_assess_item_new, parent, false);
            return new ImageAndTextViewHolder(view);
        }
        else {
            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);

            return new FooterViewHolder(footerView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // 新闻数据 item数据绑定
        if(holder instanceof  ImageAndTextViewHolder) {

            final MyPlaceAssessListModel.QueryBean model = mValues.get(position);
            final ImageAndTextViewHolder viewHolder = (ImageAndTextViewHolder) holder;
            // Identity check against the record this holder showed last; the sync label logic
            // below uses it to keep an in-progress label when the same record is rebound.
            final boolean sameItem = viewHolder.mItem == model;
            viewHolder.mItem = model;
            viewHolder.mCatNameTv.setText(model.getCatName());
            viewHolder.mPassStatusTv.setText(model.getStatusName());
            // Statuses 1 and 10 lock edit and delete; 0, 2 and 20 unlock them. Any other value
            // leaves the background and button states as the recycled holder had them.
            if(model.getStatus() == 1){
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);
                viewHolder.mEditBtn.setEnabled(false);
                viewHolder.mDeleteBtn.setEnabled(false);
            }else if(model.getStatus() == 0){
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
                // Status 0 news records get this text here, and the news block below leaves it
                // alone. Other news records get the layout's original text back from the tag.
                if(viewHolder.mItem.isIsNews()) {
                    viewHolder.mMarkNewsStatusTv.setText("将公开");
                }
                
            }else if(model.getStatus() == 2){
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
            }
            else if(model.getStatus() == 10){
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);
                viewHolder.mEditBtn.setEnabled(false);
                viewHolder.mDeleteBtn.setEnabled(false);
            }
            else if(model.getStatus() == 20){
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
            }

            Date date = new Date(model.getCreated());
            // Example: a record created on 5 March formats as "05 03", giving "05 03月"; the span
            // over chars 0 to 2 enlarges the day "05" by 1.8. Both formatters use the default
            // locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd MM");
            String dateText = formatter.format(date);
            SpannableString dateString = new SpannableString(dateText+"月");
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.8f);
            dateString.setSpan(sizeSpan,0,2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.mPostDate.setText(dateString);

            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
            dateText = formatterTime.format(date);
            viewHolder.mDateTv.setText(dateText);
            
            //拼接消息内容
            msgQuery = model.getMessage();
            // Each message becomes "text name MM-dd HH:mm", joined by newlines with none after the
            // last. With no messages the view is hidden and cleared, so a recycled holder shows no
            // old text.
            if(msgQuery != null && msgQuery.size()>0){
            	viewHolder.mMessageTv.setVisibility(View.VISIBLE);
            	String txt = "";
            	for(int i = 0;i < msgQuery.size();i++){	
            		txt = txt + msgQuery.get(i).getMessage()+" "+msgQuery.get(i).getRealName()+" "+TimeUtils.formatLong(msgQuery.get(i).getCreated(),"MM-dd HH:mm");
            		if(i < msgQuery.size()-1){
            			txt = txt + "\n";
            		}
            	}
            	viewHolder.mMessageTv.setText(txt);
            }
            else{
            	viewHolder.mMessageTv.setVisibility(View.GONE);
            	viewHolder.mMessageTv.setText("");
            }
            
            viewHolder.mScoreTv.setText(model.getScore()+"分");
            viewHolder.mCatNameTv.setText(model.getCatName());
            // Null or empty contents hide the view; the old text stays set but is not shown.
            if(model.getContents() != null && model.getContents().length()>0){
            	viewHolder.mContentTv.setText(model.getContents());
            	viewHolder.mContentTv.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.mContentTv.setVisibility(View.GONE);
            }
            
            viewHolder.mRealNameTv.setText(model.getRealName());
            
            long now = System.currentTimeMillis();
            // Sync is offered only within 48 hours of creation and only while the record is
            // unsynced. 2*24*60*60*1000 = 172,800,000 ms, which fits in an int. A record created
            // 47 hours ago enables the button; one created 49 hours ago does not.
            if((model.getCreated()+(24*60*60*1000*2)) > now && !model.isIsSync()) {
            	viewHolder.mSyncBtn.setEnabled(true);
            }else {
            	viewHolder.mSyncBtn.setEnabled(false);
            }
            // The in-progress label survives a rebind of this holder to the same item. An already
            // synced item always ends on the synced label, overriding both.
            if(!sameItem || !viewHolder.mSyncBtn.getText().equals("正在同步中…")) {
            	viewHolder.mSyncBtn.setText("同步到随手拍");
            }
            if(model.isIsSync()) {
            	viewHolder.mSyncBtn.setText("已发到随手拍");         	
            }
            
            int layoutType = 1;

            // 将图片url列表转换为list，一次性解析完成
            List<String> imageList = stringToList(model.getImageUrls());
            // A video replaces any image URLs: the list then holds only the cover URL, and the
            // single-cover layout is used.
            if (model.getVideo() != null) {
                imageList.clear();
                imageList.add(model.getVideo().getCoverUrl());
                layoutType = 2;
            }
            else {
                layoutType = 1;
            }
            
            if (layoutType == 1) // 图片列表展示
            {
                // A new NineImagesAdapter is set on every bind; with no URLs the grid is hidden.
                if (imageList.size() > 0) {
                    viewHolder.mImagesGv.setVisibility(View.VISIBLE);
                    viewHolder.mImagesGv.setAdapter(new NineImagesAdapter(viewHolder.mView.getContext(), imageList, viewHolder.mImagesGv));
                } else {
                    viewHolder.mImagesGv.setVisibility(View.GONE);
                }
                viewHolder.mSingleImageLayout.setVisibility(View.GONE);
                
            } else if (layoutType == 2) { // 视频
            	
                viewHolder.mSingleImageLayout.setVisibility(View.VISIBLE);
                // Caps the cover at two thirds of mGridWidth in both directions; for example, 726
                // px gives 726 - 242 = 484 px.
                viewHolder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth / 3);
                viewHolder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth / 3);
                // The play icon stays hidden until the cover loads. The callback then sets the
                // image's parent to wrap its width and shows the icon.
                viewHolder.mVideoPlayIv.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(imageList.get(0), viewHolder.mSingleImageIv, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        View frameLayout = (View)view.getParent();
                        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        frameLayout.setLayoutParams(layoutParams);
                        viewHolder.mVideoPlayIv.setVisibility(View.VISIBLE);
                    }
                });
                viewHolder.mImagesGv.setVisibility(View.GONE);

            }
            
            // Delete reports action 1 and edit reports action 2, each with the record and the
            // position from this bind.
            viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onAssessListInteraction(model, position, 1);
                    }
                }
            });
            
            viewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onAssessListInteraction(model, position,2);
                    }
                }
            });
            
            // The in-progress label also serves as a guard: a second click while it shows returns
            // without calling the listener. The label is set before the listener call, and only a
            // rebind to a different record or a synced record replaces it.
            viewHolder.mSyncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        
                        if (viewHolder.mSyncBtn.getText().equals("正在同步中…")) {
                        	 return;	
                        }else {
                        	viewHolder.mSyncBtn.setText("正在同步中…");
                        }
                        
                        mListener.onListSyncWeMediaInteraction(position);
                    }
                }
            });
            
            // Always enabled; its text and the mark label follow the record's news flag.
            viewHolder.mSetNewsBtn.setEnabled(true);
            
            // When the item is not news, the mark label is hidden. Status 0 news items get their
            // own text; other news items get the layout's original text.
            if(viewHolder.mItem.isIsNews()) {
            	viewHolder.mSetNewsBtn.setText("关闭展示");   
            	viewHolder.mMarkNewsStatusTv.setVisibility(View.VISIBLE);
            	if(model.getStatus() != 0) {
            		viewHolder.mMarkNewsStatusTv.setText((CharSequence) viewHolder.mMarkNewsStatusTv.getTag());
            	}
            }
            else {
            	viewHolder.mSetNewsBtn.setText("前台展示"); 
            	viewHolder.mMarkNewsStatusTv.setVisibility(View.GONE);
            }
            
            viewHolder.mSetNewsBtn.setOnClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Only the view and the bind-time position are passed, not the record.
                        mListener.onListSetNewsInteraction(v,position);
                    }
                }
            });

        }// 底部footer展示
        else if(holder instanceof  FooterViewHolder) {
            // Kept so setFooterState can update this footer without a rebind.
            mFooterViewHolder = (FooterViewHolder)holder;
            if (mFooterState != null) {
                mFooterViewHolder.setData(mFooterState);
                // A state other than TheEnd is shown for one bind; later footer binds fall back to
                // Normal. TheEnd stays.
                if(mFooterState != ListFooterModel.FooterState.TheEnd){
                    mFooterState = ListFooterModel.FooterState.Normal;
                }
            }
        }
    }

    /**
     * Always at least 1, because the footer row counts even when the list is empty.
     */
    @Override
    public int getItemCount() {
        // footview +1
        return mValues.size()+1;
    }

    /**
     * Splits a comma-separated URL string; null or empty input gives an empty list. String.split
     * drops trailing empty pieces, so "a.jpg,b.jpg," yields two entries, while "a.jpg,,b.jpg"
     * yields three with an empty middle one.
     */
    private List<String> stringToList(String input) {
        List<String> list = new ArrayList<>();
        if (null != input && input.length() > 0) {
            String[] imgs = input.split(",");
            for (int i = 0;i < imgs.length; i++) {
                list.add(imgs[i]);
            }
        }
        return list;
    }
    

    public void setOnListListener(OnListListener onListListener) {
        mListener = onListListener;
    }

    /**
     * option carries the adapter position captured at bind time; action is 1 for delete and 2 for
     * edit.
     */
    public interface OnListListener {
        void onAssessListInteraction(MyPlaceAssessListModel.QueryBean model, int option,int action);
        void onListSyncWeMediaInteraction(int option);

        void onListSetNewsInteraction(View v, int option);
    }

    /**
     * mItem tracks the record last bound; both the sync label logic and the cover click read it.
     */
    public class ImageAndTextViewHolder extends RecyclerView.ViewHolder {
        public final TextView mPostDate;
        public final TextView mPassStatusTv;
        public final TextView mMarkNewsStatusTv;
        public final TextView mCatNameTv;
        public final TextView mContentTv;
        public final GridView mImagesGv;
        public final TextView mDateTv;
        private final TextView mScoreTv;
        public final TextView mRealNameTv;
        private final Button mEditBtn;
        private final Button mDeleteBtn;
        private final TextView mMessageTv;
        
        private final FrameLayout mSingleImageLayout;
        private final ImageView mSingleImageIv;
        private final ImageView mVideoPlayIv;
        private final Button mSyncBtn;
        private final Button mSetNewsBtn;


        public MyPlaceAssessListModel.QueryBean mItem;
        public final View mView;

        public ImageAndTextViewHolder(View view) {
            super(view);
            mView = view;
            mPostDate = (TextView) view.findViewById(R.id.item_post_date_tv);
            mPassStatusTv = (TextView) view.findViewById(R.id.item_passStatus_tv);
            mMarkNewsStatusTv = view.findViewById(R.id.item_mark_news_tv);
            // Keeps the layout's original mark text in the tag, so a news record can restore it
            // after a status 0 record replaced it.
            mMarkNewsStatusTv.setTag(mMarkNewsStatusTv.getText());
            mCatNameTv = (TextView) view.findViewById(R.id.item_cat_name_tv);
            mContentTv = (TextView) view.findViewById(R.id.item_content_tv);
            mImagesGv = (GridView) view.findViewById(R.id.images_gv);

            mDateTv = (TextView) view.findViewById(R.id.item_date_tv);
            mScoreTv = view.findViewById(R.id.item_score_tv);
            mRealNameTv = view.findViewById(R.id.item_realname_tv);
            mEditBtn = view.findViewById(R.id.edit_btn);
            mDeleteBtn = view.findViewById(R.id.delete_btn);
            mMessageTv = view.findViewById(R.id.item_message_tv);
            mSingleImageLayout = view.findViewById(R.id.single_image_layout);
            mSingleImageIv = view.findViewById(R.id.single_image_iv);
            mVideoPlayIv = view.findViewById(R.id.video_play_iv);
            mSyncBtn = view.findViewById(R.id.sync_wemedia_btn);
            mSetNewsBtn = view.findViewById(R.id.set_news_btn);
            mItem = null;
            // One intent per holder, with its extras overwritten on each click. The click reads
            // mItem at click time, so it plays the record currently bound; the cover layout is
            // visible only when that record has a video.
            final Intent intent = new Intent(view.getContext(), TCVodSimplePlayerActivity.class);
            final Context ctx = view.getContext();
            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("appId", 1400165754);
                    intent.putExtra("fileId", mItem.getVideo().getFileId());
                    intent.putExtra("fileUrl", mItem.getVideo().getFileUrl());
                    intent.putExtra("coverUrl", mItem.getVideo().getCoverUrl());
                    intent.putExtra("reviewStatus", 1);

                    ctx.startActivity(intent);
                }
            });
        }
    }
    
}
