/*
 * Adapter for the place rows plus one footer row that always comes last. For n places, positions 0
 * to n-1 are places and position n is the footer, so getItemCount is n + 1. getItemViewType picks
 * a row type and onCreateViewHolder maps it to a layout. When the list is empty, the one row has
 * type EMPTY_VIEW, which also falls through to the footer layout. Callers change the footer's
 * loading, end or error state through the public mFooterViewHolder.
 */
package com.cyrofen.cams.main.work;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WorkPlacesViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkPlacesViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, not copied. Later changes to the list show up only after a notify call or a
     * new adapter.
     */
    private final List<WorkPlacesViewModel.PlaceBean.QueryBean> mValues;
    private final WorkPlacesPageFragment.OnListFragmentInteractionListener mListener;

    // 不同类型列表数据
    // 空数据类型
    private static final int EMPTY_VIEW = 0;
    // 主要数据类型
    private static final int MAIN_VIEW = 2;
    // 组标题类型
    private static final int GROUP_HEADER_VIEW = 998;
    // 页脚类型
    private static final int FOOTER_VIEW = 999;

    /**
     * Null until setGroupHeader is called, and getHeaderBean needs it set.
     */
    private List<WorkPlacesViewModel.PlaceBean.HeadersBean> mHeaders;

    // 数据加载
    private ImageLoader mImageLoader;
    // 图片加载设置
    private DisplayImageOptions mImageOptions;

    /**
     * Holds the footer holder created most recently; it is null until the footer row has been
     * created.
     */
    public FooterViewHolder mFooterViewHolder;

    public WorkPlacesViewAdapter(List<WorkPlacesViewModel.PlaceBean.QueryBean> items, WorkPlacesPageFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

        // Universal Image Loader's singleton, which must be initialised with a configuration
        // before displayImage runs.
        mImageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4, and cached thumbnails are kept in memory
        // for reuse.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error) // 设置图片下载失败或者地址为空时显示的图片
                .showImageOnLoading(R.drawable.ic_image_loading_static) // 设置图片正在加载时显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片颜色类型（说白了就是色彩类型，RGB565和ARG8888）
                .cacheInMemory(true)
                .build();
    }

    /**
     * 是否最后一个位置
     */
    private boolean isFooterView(int position) {
        // With 3 places the footer is at position 3, just after the last place index, 2.
        return position == mValues.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 主要部分
        if (viewType == MAIN_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_work_places_item, parent, false);
            return new MainViewHolder(view);
        }
        // 组标题部分
        else if (viewType == GROUP_HEADER_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_places_group_header, parent, false);
            return new GroupHeaderViewHolder(view);
        }
        // 页角部分
        else {
            // Covers both FOOTER_VIEW and EMPTY_VIEW, and either one replaces mFooterViewHolder.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Checked before isFooterView because with an empty list position 0 would also match the
        // footer test. This gives the row its own view type even though it shares the footer
        // layout.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return FOOTER_VIEW;
        }
        if (isGroupHeader(position)) {
            return GROUP_HEADER_VIEW;
        }
        return MAIN_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // 主要部分
        if (holder instanceof MainViewHolder) {
            final MainViewHolder viewHolder = (MainViewHolder) holder;

            // The bean is stored on the holder so that the click handler reads whatever item the
            // recycled holder is bound to when the tap happens.
            viewHolder.mItem = mValues.get(position);
            // The listener is set again on every bind, replacing the one left over from the
            // holder's earlier position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onListFragmentInteraction(viewHolder.mItem);
                    }
                }
            });

            viewHolder.mNameTv.setText(mValues.get(position).getName());

            viewHolder.mRankingTv.setText(viewHolder.mItem.getOrder() + "");
            viewHolder.mAssessTotalStatusTv.setText("总分：" + viewHolder.mItem.getTotalScore());


            // Slots 0 to 4 follow the order of the labels in catScore. Categories that are absent
            // stay 0.0, names that are not listed are ignored, and if a name repeats, the later
            // entry wins.
            float[] rootCatScoreFloats = new float[5];
            for (int i = 0; i < viewHolder.mItem.getCats().size(); i++) {
                WorkPlacesViewModel.PlaceBean.QueryBean.CatsBean catsBean = viewHolder.mItem.getCats().get(i);
                // Each category needs a non-null root name, since equals is called on it.
                if (catsBean.getRootCatName().equals("建设指数")) {
                    rootCatScoreFloats[0] = catsBean.getRootCatScore();
                } else if (catsBean.getRootCatName().equals("管理指数")) {
                    rootCatScoreFloats[1] = catsBean.getRootCatScore();
                } else if (catsBean.getRootCatName().equals("使用指数")) {
                    rootCatScoreFloats[2] = catsBean.getRootCatScore();
                } else if (catsBean.getRootCatName().equals("培育指数")) {
                    rootCatScoreFloats[3] = catsBean.getRootCatScore();
                } else if (catsBean.getRootCatName().equals("加分指数")) {
                    rootCatScoreFloats[4] = catsBean.getRootCatScore();
                }
            }
            // For example, if the only category is 建设指数 with a score of 12.5, the text is
            // "建设12.5，管理0.0，使用0.0，培育0.0，加分0.0".
            String catScore = "建设" + rootCatScoreFloats[0] + "，管理" + rootCatScoreFloats[1] + "，使用" + rootCatScoreFloats[2] + "，培育" + rootCatScoreFloats[3] + "，加分" + rootCatScoreFloats[4];
            viewHolder.mCatScoreTv.setText(catScore);
            mImageLoader.displayImage(ImageUtils.changeImageSizeUrl(mValues.get(position).getImage(), 64, true), viewHolder.mImageIv, mImageOptions);


        }
        // 组标题部分
        else if (holder instanceof GroupHeaderViewHolder) {
            final GroupHeaderViewHolder headerViewHolder = (GroupHeaderViewHolder) holder;
            // getHeaderBean returns null when no header has this index, and the getTitle call
            // below would then throw.
            headerViewHolder.mItem = getHeaderBean(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                    }
                }
            });

            SpannableString placeCount = new SpannableString(headerViewHolder.mItem.getTitle() + "    " + headerViewHolder.mItem.getCount() + "个");
            // The grey span starts after the title and the four spaces and runs to the end. For
            // the title "东区" with a count of 5, the text is "东区    5个" (8 chars), and characters 6
            // to 8, "5个", are greyed.
            placeCount.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), headerViewHolder.mItem.getTitle().length() + 4, placeCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            headerViewHolder.mNameTv.setText(placeCount);
        }
        // 页角部分
        else if (holder instanceof FooterViewHolder) {
        }
    }

    /**
     * 需实现为 所有item的数量 + 1（footerView）
     */
    @Override
    public int getItemCount() {
        // The footer is always counted, so an empty list still has one row.
        return mValues.size() + 1;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public final ImageView mImageIv;
        public final TextView mRankingTv;
        public final TextView mAssessTotalStatusTv;
        public final TextView mCatScoreTv;//各指数得分
        /**
         * Not final because it is replaced each time a recycled holder is rebound.
         */
        public WorkPlacesViewModel.PlaceBean.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mNameTv = (TextView) view.findViewById(R.id.place_name);
            mImageIv = (ImageView) view.findViewById(R.id.place_cover_iv);
            mAssessTotalStatusTv = view.findViewById(R.id.place_assess_total_status);
            mCatScoreTv = view.findViewById(R.id.place_cat_score);
            mRankingTv = view.findViewById(R.id.ranking_tv);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameTv.getText() + "'";
        }
    }

    public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNameTv;
        public WorkPlacesViewModel.PlaceBean.HeadersBean mItem;

        public GroupHeaderViewHolder(View view) {
            super(view);
            mView = view;
            mNameTv = (TextView) view.findViewById(R.id.place_name);

        }
    }

    /**
     * 自定义的页角布局
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById returns null when the layout has no such id; setAllGone checks for that.
         */
        private final View mLoadingViewstubstub;
        private final View mEndViewstub;
        private final View mNetworkErrorViewstub;

        public FooterViewHolder(View view) {
            super(view);
            mLoadingViewstubstub = view.findViewById(R.id.loading_content);
            mEndViewstub = view.findViewById(R.id.end_viewstub);
            mNetworkErrorViewstub = view.findViewById(R.id.network_error_viewstub);
            // The footer starts with every state view hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Each case hides all state views first, so at most one is visible, and Normal leaves none
         * visible.
         */
        public void setData(LoadingFooter.FooterState state) {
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
            }
        }

        public void setAllGone() {
            if (mLoadingViewstubstub != null) {
                mLoadingViewstubstub.setVisibility(View.GONE);
            }
            if (mEndViewstub != null) {
                mEndViewstub.setVisibility(View.GONE);
            }
            if (mNetworkErrorViewstub != null) {
                mNetworkErrorViewstub.setVisibility(View.GONE);//加载错误视图
            }
        }
    }

    private String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString();                                         // 原始文本
        final Paint tvPaint = tv.getPaint();                                                    // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();       // 控件可用宽度

        // 将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int i = 0; i != rawTextLine.length(); ++i) {
                    char ch = rawTextLine.charAt(i);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --i;
                    }
                }
            }
            sbNewText.append("\n");
        }

        // 把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        return sbNewText.toString();
    }

    /**
     * 是否header
     */
    public boolean isGroupHeader(int position) {
        return false;
    }

    /**
     * Must be called before any header row is bound.
     */
    public void setGroupHeader(List<WorkPlacesViewModel.PlaceBean.HeadersBean> headerList) {
        mHeaders = headerList;
    }

    /**
     * Linear scan for the header whose index equals the adapter position. If several match, the
     * last one wins, and it returns null if none match.
     */
    public WorkPlacesViewModel.PlaceBean.HeadersBean getHeaderBean(int position) {

        WorkPlacesViewModel.PlaceBean.HeadersBean headersBean = null;
        for (int i = 0; i < mHeaders.size(); i++) {
            if (mHeaders.get(i).getIndex() == position) {
                headersBean = mHeaders.get(i);
            }
        }
        return headersBean;
    }
}
