// Stand-in for BGABaseAdapter's BGARecyclerViewAdapter: one item layout per row, bound in fillData, over the caller's own list.
package cn.bingoogolapple.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<BGAViewHolderHelper> {
    protected List<M> mData = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    private final int mItemLayoutId;
    private BGAOnRVItemClickListener mOnRVItemClickListener;

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        mRecyclerView = recyclerView;
        mItemLayoutId = itemLayoutId;
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    /** Adopts the list itself (not a copy), so later changes by the caller show after notifyDataSetChanged. */
    public void setData(List<M> data) {
        mData = data == null ? new ArrayList<M>() : data;
        notifyDataSetChanged();
    }

    public void setOnRVItemClickListener(BGAOnRVItemClickListener listener) {
        mOnRVItemClickListener = listener;
    }

    @Override
    public BGAViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        final BGAViewHolderHelper helper = new BGAViewHolderHelper(
                LayoutInflater.from(parent.getContext()).inflate(mItemLayoutId, parent, false));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = helper.getAdapterPosition();
                if (mOnRVItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnRVItemClickListener.onRVItemClick(mRecyclerView, v, position);
                }
            }
        });
        return helper;
    }

    @Override
    public void onBindViewHolder(BGAViewHolderHelper helper, int position) {
        fillData(helper, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
