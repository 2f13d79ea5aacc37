/*
 * Binds a list of comment beans into a RecyclerView as one row per comment plus a trailing footer
 * row whose loading state is pushed in from outside through setFooterState. getItemCount reports
 * one more than the list, getItemViewType sends the position past the last comment to the footer
 * type, and onCreateViewHolder inflates a comment row only for the normal type, so the empty and
 * footer types both get the footer layout. Each comment row shows an avatar, nickname, user info
 * with a relative time, the emoji-converted message and any quotes, and forwards taps to the
 * listener. The footer holder is cached when bound so later state changes reach it directly.
 */
package com.cyrofen.cams.main.comment;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.extended.CommentQuoteView;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.ScreenUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.cyrofen.cams.model.response.comment.CommentListModel;
import com.cyrofen.emojiparser.EmojiParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's later changes to this list show up once the
     * adapter is notified.
     */
    private final List<CommentListModel.QueryBean> mValues;
    private final DisplayImageOptions mImageOptions;
    private OnListListener mListener;
    private int mScreenWidth;
    /**
     * Last state requested by setFooterState; it is applied on the next footer bind if no footer
     * holder exists yet.
     */
    private ListFooterModel.FooterState mFooterState;
    /**
     * Null until the footer row is first bound.
     */
    public FooterViewHolder mFooterViewHolder;
    private static final int EMPTY_VIEW = 0;
    private static final int NORMAL_VIEW = 1;
    /**
     * EMPTY_VIEW and FOOTER_VIEW both fall through to the footer layout in onCreateViewHolder.
     */
    private static final int FOOTER_VIEW = 999;
    private boolean isMultiple;

    public CommentListAdapter(List<CommentListModel.QueryBean> items) {
        mValues = items;
        // A failed load shows the error drawable, and RGB_565 stores 2 bytes per pixel with no
        // alpha, halving memory against ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
    }

    /**
     * The footer sits just past the last comment; with 3 comments it is position 3.
     */
    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no comments the only row, position 0, is typed EMPTY_VIEW rather than FOOTER_VIEW,
        // yet it still gets a footer holder.
        if (mValues.size() == 0) return EMPTY_VIEW;

        if (isFooterView(position)) return FOOTER_VIEW;

        return NORMAL_VIEW;
    }

    /**
     * Stores the state and applies it at once if the footer is already bound; the returned holder
     * is null until then.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        mFooterState = state;
        if (mFooterViewHolder != null) {
            mFooterViewHolder.setData(mFooterState);
        }
        return mFooterViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mScreenWidth = ScreenUtils.getScreenWidth(parent.getContext());

        if (viewType == NORMAL_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_comment_list_item, parent, false);
            return new MainViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainViewHolder) {
            final CommentListModel.QueryBean model = mValues.get(position);
            MainViewHolder h = (MainViewHolder) holder;

            ImageLoader.getInstance().displayImage(
                    ImageUtils.changeImageSizeUrl(model.getUser().getFaceUrl(), 64, true),
                    h.mImageIv, mImageOptions);

            String nickname = model.getUser().getNickname();
            // Marks the signed-in user's own comments by appending a suffix to the nickname.
            if (model.getUser().isMe()) nickname += " （我）";
            h.mNickName.setText(nickname);

            String info = model.getUser().getUserInfo() + "  ";

            // Relative time between now and the comment's creation time, separated from the user
            // info by two spaces.
            String showTime = TimeUtils.showFriendlyTime(
                    System.currentTimeMillis(), model.getCreated(), null);
            h.mInfo.setText(info + showTime);


            String message = model.getMessage();
            // A null or empty message is shown as empty text; only non-empty text goes through the
            // emoji parser.
            if (message == null || message.length() <= 0) {
                message = "";
            }
            else {
                message = EmojiParser.parseToUnicode(message);
            }

            h.mMessage.setText(message);

            // Holders are recycled, so the quote view added for a previous comment must be removed
            // or quotes would pile up.
            h.mQuoteLayout.removeAllViews();
            List<CommentListModel.QueryBean.QuotesBean> quotes = model.getQuotes();
            // Only a null list hides the area; an empty non-null list still adds a quote view.
            if (quotes == null) {
                h.mQuoteLayout.setVisibility(View.GONE);
            }
            else {
                h.mQuoteLayout.setVisibility(View.VISIBLE);

                CommentQuoteView quoteView = new CommentQuoteView(h.mView.getContext());
                quoteView.setFloors(quotes);
                h.mQuoteLayout.addView(quoteView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The position is the one captured at bind time, the tag is always 0, and
            // setOnListListener must have been called before a row is tapped.
            h.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onActiveListInteraction(model, position, 0);
                }
            });
        }
        else if (holder instanceof FooterViewHolder) {
            mFooterViewHolder = (FooterViewHolder) holder;
            // With no state requested yet, the footer keeps its inflated look.
            if (mFooterState == null) return;

            mFooterViewHolder.setData(mFooterState);
            // Any state other than TheEnd is shown once and then reset to Normal, so a later
            // rebind shows Normal; TheEnd persists.
            if (mFooterState != ListFooterModel.FooterState.TheEnd) {
                mFooterState = ListFooterModel.FooterState.Normal;
            }
        }
    }

    @Override
    public int getItemCount() {
        // one extra row for the list footer
        return mValues.size() + 1;
    }






    /**
     * Splits on commas; null or empty input gives an empty list, "a,,b" gives ["a", "", "b"], and
     * String.split drops trailing empties, so "a,b," gives ["a", "b"].
     */
    private List<String> stringToList(String stringToSeparate) {
        List<String> stringList = new ArrayList<String>();
        if (stringToSeparate != null && stringToSeparate.length() > 0) {
            String[] stringArray = stringToSeparate.split(",");
            for (int i = 0; i < stringArray.length; i++) {
                stringList.add((stringArray[i]));
            }
        }
        return stringList;
    }



    /**
     * Looks up the row's child views once per inflated row so binding does no repeated
     * findViewById.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final ImageView mImageIv;
        private final TextView mNickName;
        private final TextView mInfo;
        private final TextView mMessage;
        private final TextView mCreateTv;
        private final LinearLayout mQuoteLayout;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mImageIv = view.findViewById(R.id.face_iv);
            mNickName = view.findViewById(R.id.nickname_tv);
            mInfo = view.findViewById(R.id.info_tv);
            mMessage = view.findViewById(R.id.message_tv);
            mCreateTv = view.findViewById(R.id.create_tv);
            mQuoteLayout = view.findViewById(R.id.quote_layout);
        }
    }

    /**
     * Receives the tapped comment, its adapter position at bind time and a tag that this adapter
     * always sets to 0.
     */
    public interface OnListListener {
        void onActiveListInteraction(CommentListModel.QueryBean model, int position, int tag);
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }


    /**
     * Colours each ASCII digit with its own opaque red span; for "a12" spans cover indexes 1 and
     * 2, while non-digits keep the default colour.
     */
    public static SpannableStringBuilder setNumColor(String values){
        int color= 0xffff0000;
        SpannableStringBuilder builder = new SpannableStringBuilder(values);

        for(int index = 0 ; index < values.length(); index++){
            char singleChar = values.charAt(index);
            if(singleChar >= '0' && singleChar <= '9'){
                ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
                builder.setSpan(redSpan, index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
