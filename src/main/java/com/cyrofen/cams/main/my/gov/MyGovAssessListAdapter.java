/*
 * Binds a list of assessment records (QueryBean) into a RecyclerView as one row per record plus
 * one trailing footer row that shows the loading state. getItemCount reports one slot more than
 * the list, getItemViewType marks that last slot as the footer, and onCreateViewHolder inflates an
 * item row for NORMAL_VIEW and the footer layout for any other type. onBindViewHolder fills each
 * row from its record, sets status colours and button states, and wires delete, edit, sync and
 * front-page clicks to the OnListListener given through setOnListListener. The footer holder is
 * kept once bound, so setFooterState can push a state straight to it or store it until the footer
 * binds.
 */
package com.cyrofen.cams.main.my.gov;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.my.gov.MyGovAssessListModel;
import com.cyrofen.cams.model.video.TCVideoInfo;
import com.cyrofen.cams.video.SuperVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyGovAssessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned only when the list is empty; onCreateViewHolder sends every non-NORMAL type to the
     * footer layout, so an empty list shows a single footer row.
     */
    private static  final  int EMPTY_VIEW = 0;
    private static final int NORMAL_VIEW = 1;
    private static final int FOOTER_VIEW = 999;
    /**
     * The caller's list is held by reference rather than copied, so the caller's own changes to it
     * show here once the adapter is notified.
     */
    private final List<MyGovAssessListModel.QueryBean> mValues;

    private OnListListener mListener;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private int singleImageMax = 0;
    /**
     * Overwritten on every item bind, so it only ever holds the message list of the row bound
     * last.
     */
    private List<MyGovAssessListModel.QueryBean.MessageBean> msgQuery;

    /**
     * Null until the footer row is first bound; after that it points at the footer holder bound
     * last.
     */
    public FooterViewHolder mFooterViewHolder;
    /**
     * Pending footer state: applied at footer bind time or at once through setFooterState.
     */
    private ListFooterModel.FooterState mFooterState;
    private int mScreenWidth;
    private boolean isMultiple;
    /**
     * Screen width minus 118 dp, recomputed in onCreateViewHolder; the single cover image is
     * capped at two thirds of it.
     */
    private int mGridWidth;

    public MyGovAssessListAdapter(List<MyGovAssessListModel.QueryBean> items) {
        mValues = items;
        mImageLoader = ImageLoader.getInstance();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha, which halves
        // bitmap memory for the in-memory cache.
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    /**
     * The footer sits just after the last record, so with 5 records it is position 5.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because with an empty list position 0 would also match isFooterView.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }

        return NORMAL_VIEW;
    }

    /**
     * Returns the footer holder, which is null if the footer has not been bound yet; the state is
     * still stored and applied at the next footer bind.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        mFooterState = state;
        if (mFooterViewHolder != null){
            mFooterViewHolder.setData(mFooterState);
        }
        return mFooterViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Measured from the parent's context at each holder creation, so mGridWidth exists before
        // any bind uses it. For example, a 1080 px screen with dip2px giving 354 yields 726.
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(),118);

        if (viewType == NORMAL_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_my_gov_assess_list_item, parent, false);

            return new ImageAndTextViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_common_list_footer, parent, false);

            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof  ImageAndTextViewHolder) {
            final MyGovAssessListModel.QueryBean model = mValues.get(position);
            final ImageAndTextViewHolder viewHolder = (ImageAndTextViewHolder) holder;
            // Reference comparison: true only when this holder is rebound to the very same record
            // object, as happens when that one row is refreshed.
            final boolean sameItem = viewHolder.mItem == model;
            viewHolder.mItem = model;
            // Puts back the layout's original mark text, saved in the tag by the constructor, so a
            // status-0 text from an earlier record does not stay on a recycled row.
            viewHolder.mMarkNewsStatusTv.setText((CharSequence) viewHolder.mMarkNewsStatusTv.getTag());

            viewHolder.mCatNameTv.setText(model.getCatName());
            viewHolder.mPassStatusTv.setText(model.getStatusName());

            // Statuses 1 and 10 lock edit and delete, while 0, 2 and 20 unlock them. Any other
            // status leaves the background and button states from the row's previous bind.
            if (model.getStatus() == 1) {
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_pale_green_shape);
                viewHolder.mEditBtn.setEnabled(false);
                viewHolder.mDeleteBtn.setEnabled(false);
            }else if (model.getStatus() == 0) {
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_azure_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
                if (viewHolder.mItem.isNews())
                    viewHolder.mMarkNewsStatusTv.setText("将公开");
            }else if (model.getStatus() == 2) {
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
            }else if (model.getStatus() == 10) {
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_drab_green_shape);
                viewHolder.mEditBtn.setEnabled(false);
                viewHolder.mDeleteBtn.setEnabled(false);
            }else if (model.getStatus() == 20) {
                viewHolder.mPassStatusTv.setBackgroundResource(R.drawable.label_orange_shape);
                viewHolder.mEditBtn.setEnabled(true);
                viewHolder.mDeleteBtn.setEnabled(true);
            }
            // SimpleDateFormat uses the default locale and time zone. "dd MM" followed by the
            // month suffix turns the 5th of March into "05 03" plus the suffix, and the span then
            // draws the day "05" at 1.8 times size.
            Date date = new Date(model.getCreated());
            SimpleDateFormat format = new SimpleDateFormat("dd MM");
            String str = format.format(date);
            String timeStr = str + "月";

            SpannableString s = new SpannableString(timeStr);
            s.setSpan(new RelativeSizeSpan(1.8f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.mPostDate.setText(s);

            // Time of day on a 24-hour clock, such as 14:07:30.
            format = new SimpleDateFormat("HH:mm:ss");
            str = format.format(date);
            viewHolder.mDateTv.setText(str);

            msgQuery = model.getMessage();
            // Each message becomes "text name MM-dd HH:mm", with a newline between entries but
            // none after the last, so two messages give exactly two lines.
            if (msgQuery != null && msgQuery.size() > 0) {
                viewHolder.mMessageTv.setVisibility(View.VISIBLE);
                String msg = "";
                for (int i = 0; i < msgQuery.size(); i++) {
                    msg += msgQuery.get(i).getMessage() + " " + msgQuery.get(i).getRealName() +" " + TimeUtils.formatLong(msgQuery.get(i).getCreated(), "MM-dd HH:mm");
                    if (i < msgQuery.size() - 1)
                        msg += "\n";
                }
                viewHolder.mMessageTv.setText(msg);
            }else {
                viewHolder.mMessageTv.setVisibility(View.GONE);
                // Cleared as well as hidden, so a recycled row keeps no text from the previous
                // record.
                viewHolder.mMessageTv.setText("");
            }

            viewHolder.mScoreTv.setText(model.getScore() + "分");
            viewHolder.mCatNameTv.setText(model.getCatName());

            // Hidden when the content is null or empty.
            if (model.getContents() != null && model.getContents().length() > 0) {
                viewHolder.mContentTv.setText(model.getContents());
                viewHolder.mContentTv.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mContentTv.setVisibility(View.GONE);
            }

            viewHolder.mRealNameTv.setText(model.getRealName());
            //当前时间
            final long currentTime = System.currentTimeMillis();
            // Sync is possible only within 48 hours (172,800,000 ms, which fits in an int) of
            // creation and only while the record is not yet synced. A record made 49 hours ago
            // gets a disabled button.
            if (model.getCreated() + 48*60*60*1000 > currentTime && !model.isSync()) {
                viewHolder.mSyncBtn.setEnabled(true);
            }else
                viewHolder.mSyncBtn.setEnabled(false);

            // Keeps the in-progress label across rebinds of the same item. Otherwise the label is
            // reset, and the synced label below overrides both.
            if (!sameItem || viewHolder.mSyncBtn.getText().equals("正在同步中…") == false)
                viewHolder.mSyncBtn.setText("同步到随手拍");

            // The synced label overrides whatever the lines above set.
            if (model.isSync()) {
                viewHolder.mSyncBtn.setText("已发到随手拍");
            }

            // A video overrides any image URLs: the list is replaced by the video's cover URL
            // alone and layout 2 shows it as one large image.
            List<String> urls = stringToList(model.getImageUrls());
            int layout = 1;
            if (model.getVideo() != null) {
                layout = 2;
                urls.clear();
                urls.add(model.getVideo().getCoverUrl());
            }

            if (layout == 1) {
                if (urls.size() > 0) {
                    viewHolder.mImagesGv.setVisibility(View.VISIBLE);
                    // A new NineImagesAdapter is built on every bind from this row's URLs.
                    viewHolder.mImagesGv.setAdapter(new NineImagesAdapter(viewHolder.mView.getContext(), urls, viewHolder.mImagesGv));
                } else {
                    viewHolder.mImagesGv.setVisibility(View.GONE);
                }
                viewHolder.mSingleImageLayout.setVisibility(View.GONE);
            }else {
                if (layout == 2) {
                    viewHolder.mSingleImageLayout.setVisibility(View.VISIBLE);
                    // Width and height are capped at two thirds of mGridWidth using integer
                    // division, so 726 gives 726 - 242 = 484 px.
                    viewHolder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth/3);
                    viewHolder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth/3);
                    // The play icon stays hidden until the cover has loaded; the listener then
                    // sets the image's parent to wrap its content and shows the icon.
                    viewHolder.mVideoPlayIv.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(urls.get(0), viewHolder.mSingleImageIv , new SimpleImageLoadingListener(){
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
            }

            // Action type 1 means delete and 2 means edit. The position passed is the one captured
            // at this bind.
            viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onAssessListInteraction(model, position, 1);
                    }
                }
            });

            viewHolder.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onAssessListInteraction(model, position, 2);
                    }
                }
            });
            viewHolder.mSyncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Ignores further taps while the in-progress label is showing. The label
                        // is set before the listener is called and stays until a later bind
                        // replaces it.
                        if (viewHolder.mSyncBtn.getText().equals("正在同步中…"))
                            return;
                        viewHolder.mSyncBtn.setText("正在同步中…");
                        mListener.onListSyncWeMediaInteraction(position);
                    }
                }
            });

            // Re-enabled on each bind, so any disabled state on a recycled row does not carry
            // over.
            viewHolder.mSetNewsBtn.setEnabled(true);
            // The mark label is hidden for non-news items. For news items it shows the layout's
            // text, except when status is 0.
            if (viewHolder.mItem.isNews()) {
                viewHolder.mSetNewsBtn.setText("关闭展示");
                viewHolder.mMarkNewsStatusTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mSetNewsBtn.setText("前台展示");
                viewHolder.mMarkNewsStatusTv.setVisibility(View.GONE);
            }

            viewHolder.mSetNewsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the clicked view along with the bind-time position.
                    mListener.onListSetNewsInteraction(view, position);
                }
            });
        }else if (holder instanceof  FooterViewHolder) {
            // Saved so that setFooterState can update this footer without a rebind.
            mFooterViewHolder = (FooterViewHolder)holder;
            if (mFooterState != null){
                mFooterViewHolder.setData(mFooterState);
                // After a non-final state is shown, the stored state falls back to Normal, so a
                // later rebind of the footer shows Normal; TheEnd is kept and shows again on every
                // rebind.
                if (mFooterState != ListFooterModel.FooterState.TheEnd)
                    mFooterState = ListFooterModel.FooterState.Normal;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One slot more than the records, for the footer; an empty list still yields 1.
        return mValues.size()+1;
    }

    /**
     * A null or empty string gives an empty list. String.split drops trailing empty pieces but
     * keeps inner ones, so "a,,b" gives three entries and "a,b," gives two.
     */
    private List<String> stringToList(String stringUrls) {
        List<String> list = new ArrayList<>();
        if (stringUrls != null && stringUrls.length() > 0) {
            String[] split = stringUrls.split(",");
            for (int i = 0;i < split.length;i++) {
                list.add(split[i]);
            }
        }
        return list;
    }

    public void setOnListListener(OnListListener lsn) {
        mListener = lsn;
    }

    /**
     * Callbacks for row actions; actionType is 1 for delete and 2 for edit, as sent from
     * onBindViewHolder.
     */
    public interface OnListListener {
        void onAssessListInteraction(MyGovAssessListModel.QueryBean item, int position, int actionType);
        void onListSyncWeMediaInteraction(int position);
        void onListSetNewsInteraction(View view, int position);
    }

    public class ImageAndTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPostDate;
        public final TextView mMarkNewsStatusTv;
        public final TextView mPassStatusTv;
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
        public MyGovAssessListModel.QueryBean mItem;

        public ImageAndTextViewHolder(View view) {
            super(view);
            mView = view;
            mPostDate = (TextView)view.findViewById(R.id.item_post_date_tv);
            mPassStatusTv = (TextView)view.findViewById(R.id.item_passStatus_tv);
            mMarkNewsStatusTv = (TextView) view.findViewById(R.id.item_mark_news_tv);
            // Keeps the layout's initial mark text in the tag so each bind can restore it before
            // applying status-specific text.
            mMarkNewsStatusTv.setTag(mMarkNewsStatusTv.getText());
            mCatNameTv = (TextView)view.findViewById(R.id.item_cat_name_tv);
            mContentTv = (TextView)view.findViewById(R.id.item_content_tv);
            mImagesGv = (GridView)view.findViewById(R.id.images_gv);
            mDateTv = (TextView)view.findViewById(R.id.item_date_tv);
            mScoreTv = (TextView)view.findViewById(R.id.item_score_tv);
            mRealNameTv = (TextView)view.findViewById(R.id.item_realname_tv);
            mEditBtn = (Button)view.findViewById(R.id.edit_btn);
            mDeleteBtn = (Button)view.findViewById(R.id.delete_btn);
            mMessageTv = (TextView)view.findViewById(R.id.item_message_tv);
            mSingleImageLayout = (FrameLayout) view.findViewById(R.id.single_image_layout);
            mSingleImageIv = (ImageView)view.findViewById(R.id.single_image_iv);
            mVideoPlayIv = (ImageView)view.findViewById(R.id.video_play_iv);
            mSyncBtn = (Button)view.findViewById(R.id.sync_wemedia_btn);
            mSetNewsBtn = (Button)view.findViewById(R.id.set_news_btn);

            // Null before the first bind, so the first bind of any holder never counts as the same
            // item.
            mItem = null;

            // The intent and context are built once per holder and reused; each click writes the
            // "video" extra again from the holder's current record. The layout is only visible in
            // the video case, so these clicks come from rows whose record has a video.
            final Intent intent = new Intent(view.getContext(), SuperVideoPlayerActivity.class);
            final Context context = view.getContext();
            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCVideoInfo videoInfo = new TCVideoInfo();
                    videoInfo.title = "";
                    videoInfo.playurl = mItem.getVideo().getFileUrl();
                    videoInfo.headpic = mItem.getVideo().getCoverUrl();
                    videoInfo.fileid = mItem.getVideo().getFileId();
                    videoInfo.review_status = 1;
                    intent.putExtra("video", videoInfo);
                    context.startActivity(intent);
                }
            });
        }
    }
}
