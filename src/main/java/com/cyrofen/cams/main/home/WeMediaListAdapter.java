/*
 * Binds a list of media posts into a RecyclerView and appends one footer row after the posts. Each
 * post row shows the author, text, address, relative time and like and comment counts, plus a like
 * list and a comment list that are rebuilt as child views on every bind. The row then shows either
 * a grid of images or a video cover that opens a player. Taps are passed to an
 * OnListInteractionListener set through setListInteractionListener; most handlers call it without
 * a null check, so it must be set before rows can be tapped. The footer's state is stored here and
 * pushed to the last footer holder that was bound.
 */
package com.cyrofen.cams.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.BaseFragment;
import com.cyrofen.cams.MyLog;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WeMediaListViewModel;
import com.cyrofen.cams.adapter.NineImagesAdapter;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.video.TCVodSimplePlayerActivity;
import com.cyrofen.emojiparser.EmojiParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Item positions 0 to size-1 are posts and position size is the footer, so the footer is always
 * the last row.
 */
public class WeMediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "WeMediaItemRecyclerViewAdapter";

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder builds a post row only for
     * BODY_VIEW, and both other codes get the footer layout.
     */
    private final static int EMPTY_VIEW = 0;
    private final static int BODY_VIEW = 1;
    private final static int FOOTER_VIEW = 999;

    // video service application id
    private final static int VOD_APP_ID = 0;


    /**
     * The caller's list is kept by reference and read on every bind, so the caller's changes show
     * up once the rows are rebound.
     */
    private final List<WeMediaListViewModel.MediaListBean.QueryBean> mValues;
    private OnListInteractionListener mListListener;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Footer holder from the latest footer bind, which lets setFooterState update the footer
     * without a rebind; it stays null until a footer has been bound.
     */
    private FooterViewHolder mFooterViewHolder;
    private LinearLayout.LayoutParams cmtLayoutParams;
    private LinearLayout.LayoutParams cmtTextParams;
    private LinearLayout.LayoutParams likeTextParams;
    private Drawable mLikeDrawable;

    private String[] mCommentFilterUserIds;
    private int mScreenWidth;
    /**
     * Width left for media after 118dp of row chrome is taken off the screen width; it is
     * recomputed in every onCreateViewHolder call.
     */
    private int mGridWidth;

    private String mFooterMessage;
    /**
     * Pending footer state; a bind applies it and then resets it to Normal unless it is TheEnd.
     */
    private ListFooterModel.FooterState mFooterState;

    /**
     * Points to the newest divider added between likes and comments; onCreateViewHolder also
     * checks it for null to decide whether to set up the shared drawable and params.
     */
    private View mLineView;
    private LinearLayout mCmtClientLayout;
    private int singleImageMax = 0;


    /**
     * Callbacks for row actions; topicIndex is the adapter position captured when the row was
     * bound.
     */
    public interface OnListInteractionListener {
        void onListLikeInteraction(View view, TextView tipTv, int topicIndex, int likeNum);
        void onListCommentInteraction(int topicIndex, String toCmtId, String toUserId, int inputModel);
        void onListDeleteInteraction(int topicIndex);
        void onListReportInteraction(int topicIndex);
        void onListShowImageInteraction(View view, int imgIndex, ArrayList<String> imageArray);
        void onListTopicUserInfoInteraction(int topicIndex, String userId, int flag);
    }

    /**
     * Images are decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and cached in
     * memory, and the same options serve the avatars and the video cover.
     */
    public WeMediaListAdapter(List<WeMediaListViewModel.MediaListBean.QueryBean> items) {
        mValues = items;
        likeTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        likeTextParams.setMargins(15, 0, 0, 0);
        cmtLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cmtLayoutParams.setMargins(0, 4, 0, 0);
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    public void filterUser(String[] userIds) {
        mCommentFilterUserIds = userIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Screen metrics come from the parent's context. For example, a 1080px screen at density 3
        // gives 1080 - 354 = 726px for mGridWidth.
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());
        mGridWidth = mScreenWidth - ScreenUtils.dip2px(parent.getContext(), 118.0F);
        // This block runs on each create until some bind has added a divider line; after that the
        // drawable and comment text params set here are reused.
        if (mLineView == null) {
            mLikeDrawable = parent.getContext().getResources().getDrawable(R.drawable.ic_like_line_min);
            mLikeDrawable.setBounds(0, 0, mLikeDrawable.getMinimumWidth(), mLikeDrawable.getMinimumHeight());
            cmtTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Every view type except BODY_VIEW falls through to the footer layout, including
        // EMPTY_VIEW.
        if (viewType == BODY_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wemedia_item_new, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * When the list is empty, getItemCount still reports 1, and that single row gets EMPTY_VIEW,
     * which onCreateViewHolder inflates as a footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (mValues.size() == 0)
            return EMPTY_VIEW;
        if (isFooterView(position))
            return FOOTER_VIEW;
        return BODY_VIEW ;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        // The holder's class decides how it is bound, so footer positions take the else branch.
        if (holder1 instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) holder1;
            // The holder keeps the bound item so that the video click handler created in its
            // constructor can read the current item when tapped.
            holder.mItem = mValues.get(position);

            holder.mNameTv.setText(holder.mItem.getNickName());
            // A missing or empty avatar URL falls to the else branch; otherwise a 64-size variant
            // of the URL is loaded.
            if (holder.mItem.getUserFace() != null && holder.mItem.getUserFace().length() > 0) {
                mImageLoader.displayImage(ImageUtils.changeImageSizeUrl(holder.mItem.getUserFace(), 64, true),
                        holder.mFaceIv, mImageOptions);
            } else {
                // A recycled holder may still have a load pending or an old face shown, so the
                // pending task is cancelled and the image is cleared.
                mImageLoader.cancelDisplayTask(holder.mFaceIv);
                holder.mFaceIv.setImageDrawable(null);
            }
            if (holder.mItem.getContent() != null && holder.mItem.getContent().length() > 0) {
                holder.mContentView.setText(holder.mItem.getContent());
                holder.mContentView.setVisibility(View.VISIBLE);
            } else {
                holder.mContentView.setVisibility(View.GONE);
            }

            if (holder.mItem.getAddress() != null && holder.mItem.getAddress().length() > 0) {
                holder.mAddressTv.setText(holder.mItem.getAddress());
                holder.mAddressTv.setVisibility(View.VISIBLE);
            } else {
                holder.mAddressTv.setVisibility(View.GONE);
            }

            // Time is shown relative to the current clock when the row is bound, and it is not
            // refreshed until the next bind.
            holder.mCreatedTv.setText(TimeUtils.showFriendlyTime(System.currentTimeMillis(), holder.mItem.getCreated(), null));

            // Only the post's author, matched by user id against BaseFragment.mUser, sees the
            // delete button.
            if (holder.mItem.getUserId().equals(BaseFragment.mUser.getUserId())) {
                holder.mDeleteBtn.setVisibility(View.VISIBLE);
                holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListListener != null) {
                            mListListener.onListDeleteInteraction(position);
                        }
                    }
                });
            } else {
                holder.mDeleteBtn.setVisibility(View.GONE);
            }

            // Counts are read once per bind and captured by the click handlers, so the like
            // handler reports the count from bind time.
            final int likeCount = holder.mItem.getLikeCount();
            final int cmtCount = holder.mItem.getCmtCount();

            holder.mLikeCtv.setText("" + likeCount);
            if(holder.mItem.isMyLike()) {
                holder.mLikeCtv.setChecked(true);
            } else {
                holder.mLikeCtv.setChecked(false);
            }
            // The add-like text view is passed along so the listener can show a tip next to the
            // like button.
            holder.mLikeCtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View like) {
                    mListListener.onListLikeInteraction(like, holder.mAddLikeTv, position, likeCount);
                }
            });

            // Holders are recycled, so the like and comment views from an earlier item are removed
            // before they are rebuilt.
            holder.mCmtLayout.removeAllViews();
            if (likeCount > 0) {
                List<WeMediaListViewModel.MediaListBean.QueryBean.LikeQueryBean> likeQuery = holder.mItem.getLikeQuery();
                TextView view = new TextView(holder.mView.getContext());
                // The placeholder text exists only to carry the ImageSpan; all four of its
                // characters are drawn as the like icon.
                SpannableString gSpan = new SpannableString("easy");
                gSpan.setSpan(new ImageSpan(mLikeDrawable, ImageSpan.ALIGN_BASELINE), 0, "easy".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                view.append(gSpan);
                // Each liker's name gets a clickable span that covers only the name, so the
                // separator appended after it is not clickable. For names "A" and "Bo" the spans
                // are "A" (0 to 1) with a separator after it, then "Bo" (0 to 2) with none.
                for (int i = 0; i < likeQuery.size(); i++) {
                    UserInfoClickableSpan userClickable = new UserInfoClickableSpan(likeQuery.get(i).getUserId(), 1);
                    String likeName = likeQuery.get(i).getNickName();
                    int nameLen = likeName.length();
                    // The separator is added after every name except the last one.
                    if (i < likeQuery.size() - 1) {
                        likeName += "，";
                    }

                    SpannableString span = new SpannableString(likeName);
                    if ((i + 1) == likeQuery.size()) {
                        span.setSpan(userClickable, 0, nameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        span.setSpan(userClickable, 0, nameLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    view.append(span);
                }
                holder.mCmtLayout.addView(view);
                // Without a link movement method the clickable name spans would not receive taps.
                view.setMovementMethod(LinkMovementMethod.getInstance());

                //有赞有评时添加Line
                if (cmtCount > 0) {
                    // The divider is 1px high with 8px margins above and below.
                    LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lineLayoutParams.setMargins(0, 8, 0, 8);
                    lineLayoutParams.height = 1;
                    mLineView = new View(holder.mView.getContext());
                    mLineView.setBackgroundResource(R.color.modLine);
                    mLineView.setLayoutParams(lineLayoutParams);
                    holder.mCmtLayout.addView(mLineView);
                }
            }

            // The comment button is enabled again on every bind and opens the input with no reply
            // target and mode 0.
            holder.mCommentBtn.setEnabled(true);
            holder.mCommentBtn.setText(String.valueOf(cmtCount));
            holder.mCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View comment) {
                    mListListener.onListCommentInteraction(position, null, null, 0);
                }
            });


            // Comments go into their own vertical container, which sits below the like line and
            // the divider.
            if (cmtCount > 0) {
                List<WeMediaListViewModel.MediaListBean.QueryBean.CmtQueryBean> cmtQuery = holder.mItem.getCmtQuery();
                final LinearLayout cmtClientLayout = new LinearLayout(holder.mView.getContext());
                cmtClientLayout.setLayoutParams(cmtLayoutParams);
                cmtClientLayout.setOrientation(LinearLayout.VERTICAL);
                holder.mCmtLayout.addView(cmtClientLayout);
                // The loop runs from the last index down to zero, so the last comment in the list
                // is shown at the top.
                for (int i = cmtQuery.size() -1; i >= 0; i--) {
                    final TextView cmt_view = new TextView(holder.mView.getContext());
                    cmt_view.setMovementMethod(LinkMovementMethod.getInstance());
                    cmt_view.setLayoutParams(cmtTextParams);

                    // These flags are fixed at bind time and decide, on tap, which input mode is
                    // sent: 1 if the comment is the current user's, 4 if the current user wrote
                    // the post, and 2 otherwise.
                    final boolean isMyUser = cmtQuery.get(i).getUserId().equals(BaseFragment.mUser.getUserId());
                    final boolean isTopicMyUser = holder.mItem.getUserId().equals(BaseFragment.mUser.getUserId());
                    // The message passes through the emoji parser before it is appended, so
                    // encoded emoji are shown as Unicode characters.
                    String message = EmojiParser.parseToUnicode(cmtQuery.get(i).getMessage());

                    UserInfoClickableSpan nickClickable = new UserInfoClickableSpan(cmtQuery.get(i).getUserId(), 2);
                    String nick_name = cmtQuery.get(i).getNickName();
                    int nickLen = nick_name.length();

                    SpannableString nSpan = new SpannableString(nick_name);
                    nSpan.setSpan(nickClickable, 0, nickLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cmt_view.append(nSpan);

                    // If the comment has a parent, the parent author's name is added after a
                    // two-character prefix. The span starts at index 2, so only the name is
                    // clickable.
                    if (cmtQuery.get(i).getParents() != null) {
                        UserInfoClickableSpan replyNickClickable = new UserInfoClickableSpan(cmtQuery.get(i).getParents().getUserId(), 2);
                        String replyNickName = cmtQuery.get(i).getParents().getNickName();
                        SpannableString rSpan = new SpannableString("回复" + replyNickName);
                        // For a reply to "Li", rSpan has length 4 and the clickable span covers
                        // indices 2 to 4.
                        rSpan.setSpan(replyNickClickable, 2, rSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cmt_view.append(rSpan);
                    }
                    // The message itself is plain text with no span, so a tap on it reaches the
                    // view's click listener instead of a profile link.
                    cmt_view.append(":" + message);
                    // Id and nickname of the comment being tapped are passed to the listener as
                    // the reply target.
                    final String parentId = cmtQuery.get(i).getId();
                    final String parentUser = cmtQuery.get(i).getNickName();
                    cmt_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View inView) {
                            // only react when no text is selected
                            if (cmt_view.getSelectionStart() == -1 && cmt_view.getSelectionEnd() == -1) {
                                if (isMyUser) {
                                    mListListener.onListCommentInteraction(position, parentId, parentUser, 1);
                                } else {
                                    if (isTopicMyUser) {
                                        mListListener.onListCommentInteraction(position, parentId, parentUser, 4);
                                    } else {
                                        mListListener.onListCommentInteraction(position, parentId, parentUser, 2);
                                    }
                                }
                            }
                        }
                    });
                    cmtClientLayout.addView(cmt_view);
                }
            }

            // The like and comment area is hidden only when both counts are zero.
            if (likeCount == 0 && cmtCount == 0) {
                holder.mCmtLayout.setVisibility(View.GONE);
            } else {
                holder.mCmtLayout.setVisibility(View.VISIBLE);
            }

            // videoFlag is 1 for images and 2 for video. A video takes precedence, and then only
            // its cover URL is put in the list.
            List<String> urls = new ArrayList<String>();
            int videoFlag = 1;
            if (holder.mItem.getVideo() != null) {
                urls.add(holder.mItem.getVideo().getCoverUrl());
                videoFlag = 2;
            } else if(holder.mItem.getImages() != null && holder.mItem.getImages().size()>0){
                // urls now refers to the item's own image list and is not copied; the grid adapter
                // receives that list.
                urls = holder.mItem.getImages();
                videoFlag = 1;
            }

            // An item with no video and no images hides both the grid and the single-image frame.
            if (urls.size() > 0) {
                if (videoFlag == 1) {
                    holder.mImagesGv.setVisibility(View.VISIBLE);
                    holder.mSingleImageLayout.setVisibility(View.GONE);
                    // Each bind creates a new grid adapter, which replaces the one left from the
                    // recycled item.
                    holder.mImagesGv.setAdapter(new NineImagesAdapter(holder.mView.getContext(), urls, holder.mImagesGv));
                } else if(videoFlag == 2){
                    holder.mSingleImageLayout.setVisibility(View.VISIBLE);
                    holder.mImagesGv.setVisibility(View.GONE);
                    // The cover is limited to two thirds of mGridWidth on each side. For example,
                    // with mGridWidth 726 the limit is 726 - 242 = 484px.
                    holder.mSingleImageIv.setMaxWidth(mGridWidth - mGridWidth / 3);
                    holder.mSingleImageIv.setMaxHeight(mGridWidth - mGridWidth / 3);
                    // The play icon stays hidden until the cover has loaded, so it never shows
                    // over an empty frame.
                    holder.mVideoPlayIv.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(urls.get(0),
                            holder.mSingleImageIv, mImageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Once the bitmap arrives, the cover's parent frame is set to wrap the
                            // image's width and the play icon is shown.
                            ViewGroup.LayoutParams innerLayout = ((View) view.getParent()).getLayoutParams();
                            innerLayout.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            ((View) view.getParent()).setLayoutParams(innerLayout);
                            holder.mVideoPlayIv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                holder.mSingleImageLayout.setVisibility(View.GONE);
                holder.mImagesGv.setVisibility(View.GONE);
            }

            // Report, avatar and name taps pass the bind-time position; the avatar and name taps
            // pass no user id and flag 0.
            holder.mReportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View reports) {
                    mListListener.onListReportInteraction(position);
                }
            });

            //点击头像显示用户信息
            holder.mFaceIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListListener.onListTopicUserInfoInteraction(position, null, 0);
                }
            });

            holder.mNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListListener.onListTopicUserInfoInteraction(position, null, 0);
                }
            });
        } else if (holder1 instanceof FooterViewHolder) {
            // The footer holder is kept for later setFooterState calls.
            mFooterViewHolder = (FooterViewHolder) holder1;
            if (mFooterState != null) {
                mFooterViewHolder.setData(mFooterState);
                // A non-TheEnd state is shown on this bind only, and a later rebind shows Normal;
                // TheEnd stays until it is replaced.
                if (mFooterState != ListFooterModel.FooterState.TheEnd) {
                    mFooterState = ListFooterModel.FooterState.Normal;
                }
            }
        }
    }

    /**
     * A name link that reports a user id with a flag: 1 for like-list names and 2 for comment
     * names.
     */
    private class UserInfoClickableSpan extends ClickableSpan {
        private String mUserId;
        private int mFlag;
        public UserInfoClickableSpan(String userId, int flag) {
            mUserId = userId;
            mFlag = flag;
        }
        @Override
        public void onClick(View view) {
            // The span does not know the row's position, so topicIndex is always 0 here and the
            // listener must rely on the user id.
            mListListener.onListTopicUserInfoInteraction(0, mUserId, mFlag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in a fixed color without underline; super is called first so that
            // other paint settings are kept.
            ds.setColor(Color.parseColor("#5c87b2"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * The extra 1 is the footer row, which exists even when there are no posts.
     */
    @Override
    public int getItemCount() {
        return mValues.size() + 1;
    }

    /**
     * Holds the view references of a post row, looked up once; mItem changes on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mFaceIv;
        public final TextView mNameTv;
        public final TextView mContentView;
        public final GridView mImagesGv;
        public final TextView mAddressTv;
        public final TextView mCreatedTv;
        public final Button mDeleteBtn;
        public final CheckedTextView mLikeCtv;
        public final TextView mAddLikeTv;
        public final Button mCommentBtn;
        public final LinearLayout mCmtLayout;
        public final Button mReportBtn;
        private final FrameLayout mSingleImageLayout;
        private final ImageView mSingleImageIv;
        private final ImageView mVideoPlayIv;
        public WeMediaListViewModel.MediaListBean.QueryBean mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mFaceIv = (ImageView) view.findViewById(R.id.face_iv);
            mNameTv = (TextView) view.findViewById(R.id.name_tv);
            mContentView = (TextView) view.findViewById(R.id.content_tv);
            mImagesGv = (GridView) view.findViewById(R.id.images_gv);
            mAddressTv = (TextView) view.findViewById(R.id.address_tv);
            mCreatedTv = (TextView) view.findViewById(R.id.created_tv);
            mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
            mLikeCtv = (CheckedTextView) view.findViewById(R.id.like_ctv);
            mAddLikeTv = (TextView) view.findViewById(R.id.add_like_tv);
            mCommentBtn = (Button) view.findViewById(R.id.comment_btn);
            mCmtLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            mReportBtn = (Button) view.findViewById(R.id.report_btn);
            mSingleImageLayout = (FrameLayout) view.findViewById(R.id.single_image_layout);
            mSingleImageIv = (ImageView) view.findViewById(R.id.single_image_iv);
            mVideoPlayIv = (ImageView) view.findViewById(R.id.video_play_iv);
            mItem = null;

            // The intent and context are created once per holder, and each tap fills the extras
            // from the item bound at that moment.
            final Intent intent = new Intent(view.getContext(), TCVodSimplePlayerActivity.class);
            final Context context = view.getContext();
            mSingleImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click handler is attached to the single-image frame, which bind shows
                    // only for video items, so getVideo() is expected to be non-null here.
                    intent.putExtra("appId", VOD_APP_ID);
                    intent.putExtra("fileId", mItem.getVideo().getFileId());
                    intent.putExtra("fileUrl", mItem.getVideo().getFileUrl());
                    intent.putExtra("coverUrl", mItem.getVideo().getCoverUrl());
                    intent.putExtra("reviewStatus", 1);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * True only for the position right after the last post; with 3 posts that is position 3.
     */
    private boolean isFooterView(int position) {
        return (position == mValues.size());
    }

    /**
     * Stores the state and updates the bound footer at once if there is one. Returns null when no
     * footer has been bound yet. The holder field belongs to this adapter instance.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState footerState) {
        mFooterState = footerState;
        if(mFooterViewHolder != null) {
            mFooterViewHolder.setData(mFooterState);
            MyLog.d("FooterViewHolder", mFooterState.toString());
        }
        return mFooterViewHolder;
    }

    /**
     * Converts a Unicode code point to a String: a BMP code point (charCount 1) becomes one char,
     * and a supplementary one becomes a surrogate pair. For example, 0x41 gives one char, while
     * 0x1F600 gives two chars through toChars.
     */
    public static final String emojiString(final int codePoint) {
        if(Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    /**
     * CustomLinkMovementMethod: passes touches that hit no link on to the parent view's click handling.
     */
    public static class CustomLinkMovementMethod extends LinkMovementMethod {
        private static CustomLinkMovementMethod sInstance;

        /**
         * One shared instance is created on first use and reused after that.
         */
        public static CustomLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new CustomLinkMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(android.widget.TextView widget, android.text.Spannable buffer, android.view.MotionEvent event) {
            // Link handling runs first; the parent's click is used only when no span took the
            // event, and only on ACTION_UP, so down and move events never trigger it.
            boolean result = super.onTouchEvent(widget, buffer, event);
            if (!result){
                int action = event.getAction();
                // 以父View的点击效果来处理点击事件
                if (action == MotionEvent.ACTION_UP) {
                    ViewParent parent = widget.getParent();
                    if(parent instanceof ViewGroup) {
                        return ((ViewGroup) parent).performClick();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Replaces the listener used by all row handlers, including handlers already attached to bound
     * rows, because they read the field when tapped.
     */
    public void setListInteractionListener(OnListInteractionListener listener) {
        mListListener = listener;
    }

}
