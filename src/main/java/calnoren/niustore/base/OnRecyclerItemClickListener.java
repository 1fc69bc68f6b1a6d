package calnoren.niustore.base;

import android.view.View;

/**
 * recyclerItem点击事件或者长按接口 .
 */
public interface OnRecyclerItemClickListener {

    /**
     * On item click.
     *
     * @param v    the v
     * @param position the position 被选择数据的下标
     */
    void onItemClick(View v, int position);


    /**
     * On item long click.
     *
     * @param v    the v
     * @param position the position 被选择数据的下标
     */
    void onItemLongClick(View v, int position);
}
